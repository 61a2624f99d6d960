// Stand-in for io.customer.sdk.data.request.MetricEvent of the io.customer.sdk messaging SDK (a push delivery metric).
// The project's files only name this type (app.queue's contracts); they call none of its members.
package io.customer.sdk.data.request

class MetricEvent
