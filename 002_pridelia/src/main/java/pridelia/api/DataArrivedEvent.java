package pridelia.api;

/**
 * Marker interface of data arrived event.
 */
public interface DataArrivedEvent extends PrideliaEvent {

}
