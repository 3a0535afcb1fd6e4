package us.quadenia.visualizer;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * The VisualizerMouseEvent represents a mouse actions performed on the
 * visualizer, the results of that action, and a reference to the original Java
 * <code>MouseEvent</code>. A <code>VisualizerMouseEvent</code> is available to
 * listeners of the <code>VisualizerMouseListener</code>.
 */
public class VisualizerMouseEvent {

    public enum Action {

        LEFT_CLICK, LEFT_DOUBLE_CLICK, RIGHT_CLICK, LEFT_PRESS,
        RIGHT_PRESS, HOVER, ROLLOVER, DRAG, DRAG_END};
    /**
     * Fields are protected and the constructor stores the caller's references as given, including
     * null.
     */
    protected Action action = null;
    protected MouseEvent mouseEvent = null;
    protected Point point = null;
    /**
     * The array passed in is kept, not copied, so later changes by the caller show through
     * getArtifacts.
     */
    protected String[] artifacts = null;
    protected VisualizerPanel source = null;
    /**
     * Not set by the constructor; stays null until setTopSelectedObject is called.
     */
    protected Object topSelectedObject = null;

    /**
     * Constructs an instance of <code>VisualizerMouseEvent</code>.
     * @param action The mouse action performed.
     * @param mouseEvent The original <code>MouseEvent</code> that triggered this
     * entire process.
     * @param point The <code>Point</code> representing the location of the
     * mouse.
     * @param artifacts The list of String artifact IDs that were in the bounds
     * of the mouse point.
     * @param source The instance of the <code>VisualizerPanel</code> where the
     * event originated.
     */
    public VisualizerMouseEvent(Action action, MouseEvent mouseEvent, Point point,
            String[] artifacts, VisualizerPanel source){
        this.action = action;
        this.mouseEvent = mouseEvent;
        this.point = point;
        this.artifacts = artifacts;
        this.source = source;
    }

    /**
     * @return the action
     */
    public Action getAction() {
        return action;
    }

    /**
     * @return the mouseEvent
     */
    public MouseEvent getMouseEvent() {
        return mouseEvent;
    }

    /**
     * @return the point
     */
    public Point getPoint() {
        return point;
    }

    /**
     * @return the artifacts
     */
    public String[] getArtifacts() {
        // Returns the stored array itself, so changes made through it alter this event.
        return artifacts;
    }

    /**
     * @return the source
     */
    public VisualizerPanel getSource() {
        return source;
    }

    /**
     * @return A serializable wrapper for the VisualizerMouseEvent.
     */
    public SerializableVisualizerMouseEvent getSerializableVisualizerMouseEvent() {
        // Only the action and artifact IDs go into the serializable form; the AWT event, point,
        // source and top selected object are left out.
        return new SerializableVisualizerMouseEvent(action, artifacts);
    }

    @Override
    public String toString() {
        // Every field is printed even when null, so toString is usable on partially filled events.
        StringBuffer sb = new StringBuffer();
        if (action == Action.LEFT_CLICK) {
            sb.append("Action:LEFT_CLICK");
        } else if (action == Action.LEFT_DOUBLE_CLICK) {
            sb.append("Action:LEFT_DOUBLE_CLICK");
        } else if (action == Action.RIGHT_CLICK) {
            sb.append("Action:RIGHT_CLICK");
        } else if (action == Action.LEFT_PRESS) {
            sb.append("Action:LEFT_PRESS");
        } else if (action == Action.RIGHT_PRESS) {
            sb.append("Action:RIGHT_PRESS");
        } else if (action == Action.HOVER) {
            sb.append("Action:HOVER");
        } else if (action == Action.ROLLOVER) {
            sb.append("Action:ROLLOVER");
        } else if (action == Action.DRAG) {
            sb.append("Action:DRAG");
        } else if(action == Action.DRAG_END){
            sb.append("Action:DRAG_END");
        } else {
            // Reached when action is null, since every enum constant has its own branch above.
            sb.append("Action:UNKNOWN!!");
        }
        if (artifacts == null) {
            sb.append(", Artifacts:[NULL]");
        } else {
            sb.append(", Artifacts:[");
            // Artifact IDs are joined with ", " and none is placed before the first.
            for (int i = 0; i < artifacts.length; i++) {
                if (i != 0) {
                    sb.append(", ");
                }
                sb.append(artifacts[i]);
            }
            sb.append("]");
        }
        if (point == null) {
            sb.append(", Point:[NULL]");
        } else {
            sb.append(", Point:[");
            sb.append(point.x);
            sb.append(", ");
            sb.append(point.y);
            sb.append("]");
        }
        if (mouseEvent == null) {
            sb.append(", MouseEvent:[NULL]");
        } else {
            sb.append(", MouseEvent:[");
            sb.append(mouseEvent.toString());
            sb.append("]");
        }
        return sb.toString();
    }

    //This is the top object selected,
    //NOT a Hashtable.
    //This is for internal use by Visualizer only.
    public Object getTopSelectedObject() {
        return topSelectedObject;
    }

    /**
     * Has no effect on the serializable form built by getSerializableVisualizerMouseEvent.
     */
    public void setTopSelectedObject(Object topObject) {
        topSelectedObject = topObject;
    }
}
