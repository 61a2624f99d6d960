// Stand-in for io.customer.sdk.data.request.Device of the io.customer.sdk messaging SDK (a device registered for push).
// The project's files only name this type (app.queue's contracts); they call none of its members.
package io.customer.sdk.data.request

class Device
