/*
 * Lets this package call app.attributes.JsonCodec JsonParser.
 */
package serialization

typealias JsonParser = app.attributes.JsonCodec
