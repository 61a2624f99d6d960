/*
 * Result holding the drawable, the request and the metadata, with equality and hashing over all
 * three fields.
 */
package image.request

import android.graphics.drawable.Drawable

class SuccessResult(
    override val drawable: Drawable,
    override val request: ImageRequest,
    val metadata: ImageResult.Metadata
) : ImageResult() {

	override fun toString(): String {
		return "SuccessResult(drawable=$drawable, request=$request, metadata=$metadata)"
	}

	override fun hashCode(): Int {
		// Uses the usual 31-multiplier combination over the same fields as equals, so equal
		// results share a hash code.
		var result = drawable.hashCode()
		result = 31 * result + request.hashCode()
		result = 31 * result + metadata.hashCode()
		return result
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is SuccessResult) return false
		if (drawable != other.drawable) return false
		if (request != other.request) return false
		if (metadata != other.metadata) return false
		return true
	}
}
