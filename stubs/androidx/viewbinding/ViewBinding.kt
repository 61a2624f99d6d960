// A stand-in for androidx.viewbinding.ViewBinding (the view-binding runtime, served only by
// Google's Maven): the type that generated binding classes implement.
package androidx.viewbinding

interface ViewBinding
