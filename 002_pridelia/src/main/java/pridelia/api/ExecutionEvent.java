package pridelia.api;

/**
 * Marker interface of execution event.
 */
public interface ExecutionEvent extends PrideliaEvent {

}
