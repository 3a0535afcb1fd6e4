/*
 * Defines the shared string constants used as keys, and as artifact type values, in the hashtables
 * that describe visualizer artifacts. The listener and factory classes read artifact properties
 * under these names. Every value here differs from every other, so no two properties collide in
 * one hashtable. The constants are compile-time strings and are copied into the classes that use
 * them. Changing a value therefore needs those classes recompiled, and data saved under the old
 * string will no longer be found.
 */
package us.quadenia.visualizer;

/**
 * This class contains keys to access the attributes specified in the setToHashtable methods of the VisualizerFactory.
 *
 */
public class Attributes
{
   // Common attributes
   public static final String ARTIFACT_TYPE_KEY = "artifact_type_key";
   /**
    * The artifact type strings through ARTIFACT_LAYER are all distinct. A stored type string can
    * therefore equal at most one of them, and any new kind added here needs a value no other
    * constant uses.
    */
   public static final String ARTIFACT_ELLIPSE = "artifact_ellipse";
   public static final String ARTIFACT_POLYGON = "artifact_polygon";
   public static final String ARTIFACT_EXTRUDED_POLYGON = "artifact_extruded_polygon";
   public static final String ARTIFACT_EXTRUDED_CYLINDER = "artifact_extruded_cylinder";
   public static final String ARTIFACT_CONE = "artifact_cone";
   public static final String ARTIFACT_WEDGE = "artifact_wedge";
   public static final String ARTIFACT_ICON = "artifact_icon";
   public static final String ARTIFACT_PATH = "artifact_path";
   public static final String ARTIFACT_TRACKED_ICON = "artifact_trackedIcon";
   public static final String ARTIFACT_TRACKS = "artifact_tracks";
   public static final String ARTIFACT_MODLE3D = "artifact_model3d";
   public static final String ARTIFACT_TEXTBOX = "artifact_textBox";
   public static final String ARTIFACT_LAYER = "artifact_layer";
   /**
    * The property keys from here down name entries within one artifact's hashtable. Their values
    * must stay distinct from each other and from the type strings above.
    */
   public static final String POSITION = "position";
   public static final String POSITION2D = "position2d";
   public static final String POSE = "pose";
   public static final String ORIENTATION = "orientation";
   public static final String SCALE = "scale";
   public static final String FILE_DATA = "file_data";
   public static final String LINE_WIDTH = "line_width";
   public static final String LINE_COLOR = "line_color";
   public static final String FILL_COLOR = "fill_color";
   public static final String SHAPE_FILLED = "shape_filled";
   public static final String SHAPE_CLOSED = "shape_closed";
   public static final String RADIUS = "radius";
   public static final String RADIUS_X = "radius_x";
   public static final String RADIUS_Y = "radius_y";
   public static final String SHAPE_POINTS = "shape_points";
   public static final String FOLLOWS_TERRAIN = "follows_terrain";
   public static final String SURFACE_SHAPE = "surface_shape";
   public static final String LAYER_DATA = "layer_data";
   public static final String DRAGGABLE = "draggable";
   public static final String ORIENTABLE = "orientable";

   // TextBox attributes
   public static final String BACKGROUND_COLOR = "background_color";
   /**
    * These text-box keys share a hashtable with the common keys, so none of them may reuse a
    * common key's string.
    */
   public static final String FOREGROUND_COLOR = "foreground_color";
   public static final String WIDTH = "width";
   public static final String HEIGHT = "height";
   public static final String ANGLE = "angle";
   public static final String TEXT = "text";
   public static final String FONT = "font";
   public static final String FONT_SIZE = "font_size";
   public static final String FONT_TYPE = "font_type";
}
