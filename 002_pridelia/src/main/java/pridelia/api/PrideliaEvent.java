package pridelia.api;

/**
 * Marker interface of an event in the system.
 */
public interface PrideliaEvent {

}
