package us.quadenia.visualizer;

/**
 * Interface to define how to receive VisualizerMouseEvents from the
 * Visualizer.
 */
public interface VisualizerMouseListener {
    /**
     * Called with each VisualizerMouseEvent the panel sends to a registered listener.
     */
    public void visualizerMouseAction(VisualizerMouseEvent vme);
}
