/*
 * JsonParser is another name for JsonCodec; both are the same type.
 */
package b

typealias JsonParser = app.attributes.JsonCodec
