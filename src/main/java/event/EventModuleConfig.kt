package event

/**
 * The event module's settings. A placeholder so that LorletroOption builds; the event module's own
 * definition replaces this file.
 */
class EventModuleConfig
