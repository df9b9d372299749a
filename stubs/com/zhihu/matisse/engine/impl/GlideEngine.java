// Stands in for the Matisse image picker (com.zhihu.matisse, not served): the thumbnail loader
// choice. The system picker draws its own thumbnails, so it holds nothing.
package com.zhihu.matisse.engine.impl;

public class GlideEngine {
}
