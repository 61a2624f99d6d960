// Stand-in for io.customer.sdk.data.model.EventType of the io.customer.sdk messaging SDK (the kind of a tracked event).
// The project's files only name this type (app.queue's contracts); they call none of its members.
package io.customer.sdk.data.model

class EventType
