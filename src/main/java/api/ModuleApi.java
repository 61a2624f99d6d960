package api;

/** Marks the public interface of a module, such as a scanner handed out by a factory. */
public interface ModuleApi {}
