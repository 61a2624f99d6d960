/*
 * Another alias of JsonCodec, interchangeable with JsonMapper and JsonCodec.
 */
package json

typealias JsonParser = app.attributes.JsonCodec
