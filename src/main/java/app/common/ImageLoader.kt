/*
 * Lets callers name the image loader ImageLoader; it is GlideImageLoader.
 */
package app.common

typealias ImageLoader = GlideImageLoader
