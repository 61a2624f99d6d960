/*
 * Lets this package call app.attributes.JsonCodec JsonParser.
 */
package parser

typealias JsonParser = app.attributes.JsonCodec
