/*
 * Gives JsonCodec a second name; both aliases mean the same type.
 */
package json

typealias JsonMapper = app.attributes.JsonCodec
