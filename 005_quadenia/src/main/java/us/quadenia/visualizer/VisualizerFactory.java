/*
 * Builds the rendering panel for a data model and assembles artifacts, which are string-keyed
 * attribute sets whose "artifact_type_key" names the kind of shape. It also offers helpers that
 * read or change artifacts by id through the model, and a demo main. In the demo, main creates a
 * DataModel, gets a panel for it, shows the panel in a frame, and then runs helpers in sequence
 * that add, update and remove artifacts by id. The order matters: the text box must be added
 * first, because every later caption goes through updateText on the id "textBox", and the removal
 * demo expects the polygons demo to have added its two polygons.
 */
package us.quadenia.visualizer;

import gov.nasa.worldwind.formats.shapefile.Shapefile;
import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.render.AbstractShape;
import gov.nasa.worldwind.render.AbstractSurfaceShape;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.render.ShapeAttributes;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.vecmath.Point3d;

import us.quadenia.visualizer.animation.Simulator;
import us.quadenia.visualizer.model.Artifact;
import us.quadenia.visualizer.model.DataModel;
import us.quadenia.visualizer.model.Orientation;
import us.quadenia.visualizer.model.SerializableArtifact;
import us.quadenia.visualizer.remote.UnsupportedFormatException;
import us.quadenia.visualizer.util.ImageTools;
import us.quadenia.visualizer.util.Track;
import us.quadenia.visualizer.worldwind.WorldWindPanel;

/**
 * a factory class that will pick which visualizer to use based on the configurations
 */
public class VisualizerFactory
{
	/**
	 * returns a visualizer based on the given worldType.
	 * Will return a World Wind panel for the globe or flat globe types, otherwise will return null.
	 * @param visualizerConfiguration a visualizer configuration
	 * @param model the data model for the simulation
	 * @return a visualizer based on the given worldType, or null.
	 */
	public static VisualizerPanel getVisualizer(VisualizerConfiguration visualizerConfiguration,DataModel model)
	{
		// Only the two World Wind world types get a panel; any other worldType falls through and
		// the method returns null.
		if(visualizerConfiguration.worldType == VisualizerConfiguration.WorldType.GLOBE ||  visualizerConfiguration.worldType == VisualizerConfiguration.WorldType.FLAT_GLOBE)
		{
			WorldWindPanel ww = new WorldWindPanel(visualizerConfiguration,model);
			
			// A model that is a Simulator is given a reference to the new panel; other DataModel
			// instances are passed to the panel without this wiring.
			if(model instanceof Simulator)
			{
				((Simulator)model).setVisualizerPanel(ww);
			}
			
			return ww;
		}
		
		return null;
	}
	
	
	/**
	 * returns a circle with the given attributes
	 * @param id the artifact id
	 * @param origin the center of the circle
	 * @param radius the radius in meters
	 * @param fillColor the fill color of the circle
	 * @param borderColor the color of the line around the circle
	 * @param borderWidth the width of the line around the circle
	 * @return a circle with the given attributes
	 */
	public static SerializableArtifact createSerializableCircle(String id,Point3d origin,double radius,Color fillColor,Color borderColor,double borderWidth)
	{
		// A circle is an ellipse with both radii set to the one radius and zero yaw, so a radius
		// of 1000 stores radius_x = radius_y = 1000.
		return(createSerializableEllipse(id,origin,radius,radius,0.0,fillColor,borderColor,borderWidth));
	}

	/**
	 * Builds the same circle as createSerializableCircle, but on a plain Artifact through
	 * createEllipse.
	 */
	public static Artifact createCircle(String id,Point3d origin,double radius,Color fillColor,Color borderColor,double borderWidth)
	{
		return(createEllipse(id,origin,radius,radius,0.0,fillColor,borderColor,borderWidth));
	}

	/**
	 * returns an ellipse with the given attributes
	 * @param id the artifact id
	 * @param origin the center of the ellipse
	 * @param radiusX the radius in the x dimension in meters
	 * @param radiusY the radius in the y dimension in meters
	 * @param yaw the angle the ellipse is rotated
	 * @param fillColor the fill color of the ellipse
	 * @param borderColor the color of the line around the ellipse
	 * @param borderWidth the width of the line around the ellipse
	 * @return an ellipse with the given attributes
	 */
	public static SerializableArtifact createSerializableEllipse(String id,Point3d origin,double radiusX,double radiusY,double yaw,Color fillColor,Color borderColor,double borderWidth)
	{
		SerializableArtifact artifact = new SerializableArtifact(id);

		// The renderer chooses the shape kind from this key; the other keys are read as ellipse
		// attributes.
		artifact.put("artifact_type_key", "artifact_ellipse");
		artifact.put("position",origin);
		artifact.put("radius_x",new Double(radiusX));
		artifact.put("radius_y",new Double(radiusY));
		// Only the yaw is set. The first two Orientation slots are zero, which matches the roll,
		// pitch, yaw order the demos pass to this constructor.
		artifact.put("orientation",new Orientation(0.0,0.0,yaw));
		artifact.put("fill_color",fillColor);
		artifact.put("line_color",borderColor);
		artifact.put("line_width",new Double(borderWidth));
		// Ellipses from this factory are always flagged as surface shapes; the caller has no
		// parameter to turn this off.
		artifact.put("surface_shape",new Boolean(true));

		return(artifact);
	}

	/**
	 * Stores exactly the same keys and values as createSerializableEllipse, but on a plain
	 * Artifact instead of a SerializableArtifact.
	 */
	public static Artifact createEllipse(String id,Point3d origin,double radiusX,double radiusY,double yaw,Color fillColor,Color borderColor,double borderWidth)
	{
		Artifact artifact = new Artifact(id);

		artifact.put("artifact_type_key", "artifact_ellipse");
		artifact.put("position",origin);
		artifact.put("radius_x",new Double(radiusX));
		artifact.put("radius_y",new Double(radiusY));
		artifact.put("orientation",new Orientation(0.0,0.0,yaw));
		artifact.put("fill_color",fillColor);
		artifact.put("line_color",borderColor);
		artifact.put("line_width",new Double(borderWidth));
		artifact.put("surface_shape",new Boolean(true));

		return(artifact);
	}


	//icons

	public static SerializableArtifact createSerializableIcon(String id,Point3d origin,String fileName,double scale)
	{
		SerializableArtifact artifact = new SerializableArtifact(id);

		artifact.put("artifact_type_key", "artifact_icon");
		artifact.put("position",origin);
		// Here "file_data" holds a file name string. The other icon overloads put a BufferedImage
		// or a byte array under the same key, so whatever reads it must handle all three types.
		artifact.put("file_data",fileName);
		artifact.put("scale",new Double(scale));

		return(artifact);
	}

	/**
	 * Same keys as the serializable String overload, on a plain Artifact; the path is stored as
	 * given and is not checked or opened here.
	 */
	public static Artifact createIcon(String id,Point3d origin,String fileName,double scale)
	{
		Artifact artifact = new Artifact(id);

		artifact.put("artifact_type_key", "artifact_icon");
		artifact.put("position",origin);
		artifact.put("file_data",fileName);
		artifact.put("scale",new Double(scale));

		return(artifact);
	}

	/**
	 * A null image (one that could not be read) leaves "file_data" absent; the icon is then not
	 * drawn.
	 */
	public static Artifact createIcon(String id,Point3d origin,BufferedImage image,double scale)
	{
		Artifact artifact = new Artifact(id);

		artifact.put("artifact_type_key", "artifact_icon");
		artifact.put("position",origin);
		if(image != null)
			artifact.put("file_data",image);
		artifact.put("scale",new Double(scale));

		return(artifact);
	}

	/**
	 * The byte array is stored under "file_data" as given, with no null check, unlike the
	 * BufferedImage overload.
	 */
	public static Artifact createIcon(String id,Point3d origin,byte[] image,double scale)
	{
		Artifact artifact = new Artifact(id);

		artifact.put("artifact_type_key", "artifact_icon");
		artifact.put("position",origin);
		artifact.put("file_data",image);
		artifact.put("scale",new Double(scale));

		return(artifact);
	}

	public static SerializableArtifact createSerializableIcon(String id,Point3d origin,BufferedImage image,double scale)
	{
		// The image is turned into bytes so that the artifact holds byte data rather than a
		// BufferedImage.
		byte[] data = null;
		try {
			data = ImageTools.getBytesFromBufferedImage(image);
		} catch (UnsupportedFormatException ex) {
			// A format failure is only printed, so execution continues with data still null, and
			// that null is what gets passed to put for "file_data".
			ex.printStackTrace();
		}

		SerializableArtifact artifact = new SerializableArtifact(id);

		artifact.put("artifact_type_key", "artifact_icon");
		artifact.put("position",origin);
		artifact.put("file_data",data);
		artifact.put("scale",new Double(scale));

		return(artifact);
	}

	/**
	 * Same keys as the plain byte[] overload of createIcon; this is the form demoAddingMeter uses
	 * after encoding its image itself.
	 */
	public static SerializableArtifact createSerializableIcon(String id,Point3d origin,byte[] image,double scale)
	{
		SerializableArtifact artifact = new SerializableArtifact(id);

		artifact.put("artifact_type_key", "artifact_icon");
		artifact.put("position",origin);
		artifact.put("file_data",image);
		artifact.put("scale",new Double(scale));

		return(artifact);
	}

	
    /**
     * Stores the whole track list under "tracks" with no "position" key, so getOrigin on this
     * artifact's id would find nothing under "position".
     */
    public static SerializableArtifact createSerializableTrack(String id,ArrayList<Track> tracks)
    {
    	SerializableArtifact artifact = new SerializableArtifact(id);
    	
    	artifact.put("artifact_type_key", "artifact_tracks");
    	artifact.put("tracks",tracks);
    	
    	return(artifact);
    }

	/**
	 * A surface line is an open, unfilled polygon draped on the surface and following terrain; the
	 * null fill color means no "fill_color" key is stored.
	 */
	public static Artifact createSurfaceLine(String id,Point3d origin,ArrayList<Point3d> points,Color color,double lineWidth)
	{
		return(createPolygon(id,origin,points,null,color,lineWidth,false,false,true,true));
	}


	/**
	 * Same as createSurfaceLine but with every flag false, so the line is drawn at the point
	 * altitudes instead of on the surface.
	 */
	public static Artifact createLine(String id,Point3d origin,ArrayList<Point3d> points,Color color,double lineWidth)
	{
		return(createPolygon(id,origin,points,null,color,lineWidth,false,false,false,false));
	}

	/**
	 * Closed, filled, surface and terrain-following all true: a polygon draped on the ground.
	 */
	public static Artifact createSurfacePolygon(String id,Point3d origin,ArrayList<Point3d> points,Color fillColor,Color borderColor,double lineWidth)
	{
		return(createPolygon(id,origin,points,fillColor,borderColor,lineWidth,true,true,true,true));
	}

	/**
	 * Closed and filled, but not a surface shape and not following terrain, so it keeps the
	 * altitudes of its points.
	 */
	public static Artifact createPolygon(String id,Point3d origin,ArrayList<Point3d> points,Color fillColor,Color borderColor,double lineWidth)
	{
		return(createPolygon(id,origin,points,fillColor,borderColor,lineWidth,true,true,false,false));
	}

	/**
	 * All polygon and line helpers end here. A null fill or border color leaves that key absent
	 * instead of storing null, while the width and the four flags are always stored.
	 */
	public static Artifact createPolygon(String id,Point3d origin,ArrayList<Point3d> points,Color fillColor,Color borderColor,double lineWidth,boolean closed,boolean filled,boolean surfaceShape,boolean followsTerrain)
	{
		Artifact artifact = new Artifact(id);

		artifact.put("artifact_type_key", "artifact_polygon");
		artifact.put("position",origin);
		artifact.put("shape_points",points);
		if(fillColor != null)
			artifact.put("fill_color",fillColor);
		if(borderColor != null)
			artifact.put("line_color",borderColor);
		artifact.put("line_width",new Double(lineWidth));
		artifact.put("shape_closed",new Boolean(closed));
		artifact.put("shape_filled",new Boolean(filled));
		artifact.put("surface_shape",new Boolean(surfaceShape));
		artifact.put("follows_terrain",new Boolean(followsTerrain));

		return(artifact);
	}

	/**
	 * Unlike createPolygon, the border color is stored with no null check, and no width or flag
	 * keys are set.
	 */
	public static Artifact createPath(String id,Point3d origin,ArrayList<Point3d> points, Color border_color)
	{
		Artifact artifact = new Artifact(id);

		artifact.put("artifact_type_key", "artifact_path");
		artifact.put("position",origin);
		artifact.put("shape_points",points);
		artifact.put("line_color",border_color);

		return(artifact);
	}

	/**
	 * Takes the same keys as the full createPolygon, including its null handling for colors, plus
	 * a "height" for the extrusion.
	 */
	public static Artifact createExtrudedPolygon(String id,Point3d origin,ArrayList<Point3d> points,Color fillColor,Color borderColor,double lineWidth,boolean closed,boolean filled,boolean surfaceShape,boolean followsTerrain,double height)
	{
		Artifact artifact = new Artifact(id);

		artifact.put("artifact_type_key", "artifact_extruded_polygon");
		artifact.put("position",origin);
		artifact.put("shape_points",points);
		if(fillColor != null)
			artifact.put("fill_color",fillColor);
		if(borderColor != null)
			artifact.put("line_color",borderColor);
		artifact.put("line_width",new Double(lineWidth));
		artifact.put("shape_closed",new Boolean(closed));
		artifact.put("shape_filled",new Boolean(filled));
		artifact.put("surface_shape",new Boolean(surfaceShape));
		artifact.put("follows_terrain",new Boolean(followsTerrain));
		artifact.put("height",new Double(height));

		return(artifact);
	}

	/**
	 * Has no point list; the cylinder is defined by the origin, "height" and "radius", with the
	 * same color null handling as the polygons.
	 */
	public static Artifact createExtrudedCylinder(String id,Point3d origin,Color fillColor,Color borderColor,double lineWidth,boolean closed,boolean filled,boolean surfaceShape,boolean followsTerrain,double height,double radius)
	{
		Artifact artifact = new Artifact(id);

		artifact.put("artifact_type_key", "artifact_extruded_cylinder");
		artifact.put("position",origin);
		if(fillColor != null)
			artifact.put("fill_color",fillColor);
		if(borderColor != null)
			artifact.put("line_color",borderColor);
		artifact.put("line_width",new Double(lineWidth));
		artifact.put("shape_closed",new Boolean(closed));
		artifact.put("shape_filled",new Boolean(filled));
		artifact.put("surface_shape",new Boolean(surfaceShape));
		artifact.put("follows_terrain",new Boolean(followsTerrain));
		artifact.put("height",new Double(height));
		artifact.put("radius",new Double(radius));

		return(artifact);
	}

	/**
	 * The bottomRadius argument is stored under the generic "radius" key, the same key the
	 * cylinder uses.
	 */
	public static Artifact createCone(String id,Point3d origin,Color fillColor,Color borderColor,double lineWidth,boolean closed,boolean filled,boolean surfaceShape,boolean followsTerrain,double height,double bottomRadius,Orientation orientation)
	{
		Artifact artifact = new Artifact(id);

		artifact.put("artifact_type_key", "artifact_cone");
		artifact.put("position",origin);
		if(fillColor != null)
			artifact.put("fill_color",fillColor);
		if(borderColor != null)
			artifact.put("line_color",borderColor);
		artifact.put("line_width",new Double(lineWidth));
		artifact.put("shape_closed",new Boolean(closed));
		artifact.put("shape_filled",new Boolean(filled));
		artifact.put("surface_shape",new Boolean(surfaceShape));
		artifact.put("follows_terrain",new Boolean(followsTerrain));
		artifact.put("orientation",orientation);
		artifact.put("height",new Double(height));
		artifact.put("radius",new Double(bottomRadius));

		return(artifact);
	}

	/**
	 * The angle is stored by autoboxing to Double, so it has the same type as the other numeric
	 * values even though they use explicit wrappers.
	 */
	public static Artifact createWedge(String id,Point3d origin,Color fillColor,Color borderColor,double lineWidth,boolean closed,boolean filled,boolean surfaceShape,boolean followsTerrain,double angle,double height,double bottomRadius,Orientation orientation)
	{
		Artifact artifact = new Artifact(id);

		artifact.put("artifact_type_key", "artifact_wedge");
		artifact.put("position",origin);
		if(fillColor != null)
			artifact.put("fill_color",fillColor);
		if(borderColor != null)
			artifact.put("line_color",borderColor);
		artifact.put("line_width",new Double(lineWidth));
		artifact.put("shape_closed",new Boolean(closed));
		artifact.put("shape_filled",new Boolean(filled));
		artifact.put("surface_shape",new Boolean(surfaceShape));
		artifact.put("follows_terrain",new Boolean(followsTerrain));
		artifact.put("angle",angle);
		artifact.put("height",new Double(height));
		artifact.put("radius",new Double(bottomRadius));
		artifact.put("orientation",orientation);

		return(artifact);
	}

	/**
	 * For a 3D model, "file_data" holds the model file name, and the full orientation is stored
	 * instead of a yaw alone.
	 */
	public static Artifact create3DModel(String id,String modelFile,Point3d origin,Orientation orientation,double scale)
	{
		Artifact artifact = new Artifact(id);

		artifact.put("artifact_type_key", "artifact_model3d");
		artifact.put("position",origin);
		artifact.put("orientation",orientation);
		artifact.put("file_data",modelFile);
		artifact.put("scale",new Double(scale));

		return(artifact);
	}


    /**
     * Creates a text box artifact
     */
    public static Artifact createTextBox(String id,Point origin,Color backgroundColor,Color textColor, Color borderColor,int width,int height,String text,String font,int fontSize,int fontType)
    {
        Artifact artifact = new Artifact(id);

        artifact.put("artifact_type_key", "artifact_textBox");
        // The position is a java.awt.Point in window coordinates, not a Point3d like the other
        // artifacts, so getOrigin's Point3d cast does not fit text boxes.
        artifact.put("position",origin);

        artifact.put("background_color",backgroundColor);
        artifact.put("foreground_color",textColor);
        artifact.put("line_color",borderColor);

        // The int sizes and font values are autoboxed to Integer, while most other factories store
        // Double values.
        artifact.put("width",width);
        artifact.put("height",height);

        artifact.put("text",text);
        artifact.put("font",font);
        artifact.put("font_size",fontSize);
        artifact.put("font_type",fontType);

        return(artifact);
    }



	/**
	 * The flag goes through the model's updateAttribute, so the artifact must already have been
	 * added under this id; demos call this right after add.
	 */
	public static void setDraggable(String id,boolean draggable, DataModel model) throws Exception
	{
		model.updateAttribute(id, "draggable",new Boolean(draggable));
	}

	public static void setOrientable(String id,boolean orientable, DataModel model) throws Exception
	{
		model.updateAttribute(id, "orientable",new Boolean(orientable));
	}

	/**
	 * Reads the stored "position" and casts it with no check; a text box stores a Point here,
	 * which would fail the cast.
	 */
	public static Point3d getOrigin(String id,DataModel model)
	{
		Hashtable hashtable = model.get(id);

		Point3d origin = (Point3d)hashtable.get("position");

		return(origin);
	}

	/**
	 * Moves an artifact by replacing its "position" attribute in the model; the demos call this
	 * repeatedly to animate.
	 */
	public static void moveArtifact(String id,Point3d origin, DataModel model) throws Exception
	{
		model.updateAttribute(id, "position",origin);
	}

	/**
	 * Returns whatever is stored under "orientation" for this id, cast with no check.
	 */
	public static Orientation getOrientation(String id,DataModel model)
	{
		Hashtable hashtable = model.get(id);

		Orientation orientation = (Orientation)hashtable.get("orientation");

		return(orientation);
	}

	public static void reorientArtifact(String id,Orientation orientation, DataModel model) throws Exception
	{
		model.updateAttribute(id, "orientation", orientation);
	}


    //identification

    public static Point3d getOrigin(Hashtable hashtable)
    {
        return((Point3d)hashtable.get("position"));
    }
    /**
     * A missing "draggable" key counts as false, so artifacts are not draggable unless
     * setDraggable was called with true.
     */
    public static boolean isDraggable(Hashtable hashtable)
    {
    	Boolean bDraggable = (Boolean)hashtable.get("draggable");
        if(bDraggable != null)
            return bDraggable.booleanValue();
        else
            return false;
    }

    /**
     * Reads "orientable" in the same way as isDraggable, but from an Artifact rather than a raw
     * Hashtable; a missing key gives false.
     */
    public static boolean isOrientable(Artifact artifact)
    {
        Boolean bOrientable = (Boolean)artifact.get("orientable");
        if(bOrientable != null)
            return bOrientable.booleanValue();
        else
            return false;
    }
    
    
    
    
    
    ////////////////// Helper Functions for demo main method //////////////////
    
    protected static void demoAddingTextBox(DataModel dataModel,Dimension windowSize,String text) throws Exception
    {
    	// The box spans the full window width and a tenth of its height, with half-transparent
    	// black behind white 18-point Arial; for example, a 1080-pixel-high screen gives a
    	// 108-pixel box.
    	Artifact textBox = VisualizerFactory.createTextBox("textBox",new Point(0,0),new Color(0.0f,0.0f,0.0f,0.5f),Color.WHITE,Color.black,windowSize.width,windowSize.height / 10,text,"Arial",18,Font.PLAIN);
    	dataModel.add(textBox);
    	Thread.sleep(2000);
    }
    
    protected static void updateText(DataModel dataModel,String text) throws Exception
    {
    	// Every caption change goes through the fixed id "textBox", so demoAddingTextBox must run
    	// before any demo that calls this.
    	dataModel.updateAttribute("textBox", "text", text);
    }
    
    protected static void demoModifyingTextBox(DataModel dataModel) throws Exception
    {
        Thread.sleep(1000);
        updateText(dataModel,"This is a fixed position text box");
        Thread.sleep(2000);
    }
    
    protected static void demoFlyTo(DataModel dataModel,VisualizerPanel visualizerPanel) throws Exception
    {
        updateText(dataModel,"This is an example of flying to a location (Pensacola)");
        Thread.sleep(1000);
    	// The flight to PCOLA is animated by the panel, so the following seven-second sleep gives
    	// it time to play before the next step.
    	visualizerPanel.flyToView(PCOLA);
        Thread.sleep(7000);
    }
    
    protected static void demoChangeView(DataModel dataModel,VisualizerPanel visualizerPanel) throws Exception
    {
        updateText(dataModel,"This is an example of jumping to a location (LA)");
    	Thread.sleep(1000);
    	// Unlike demoFlyTo, this jumps straight to the view, so a two-second pause is enough.
    	visualizerPanel.changeView(LA,90.0,50.0);
        Thread.sleep(2000);
    }
    
    protected static void demoChangeViewForRNM(DataModel dataModel,VisualizerPanel visualizerPanel) throws Exception
    {
    	// The view is changed before the caption is set, so the text appears once the view is at
    	// PNS.
    	visualizerPanel.changeView(PNS);
    	updateText(dataModel,"This is Pensacola");
        Thread.sleep(2000);
    }
    
    protected static void demoAddingIcon(DataModel dataModel) throws Exception
    {
        updateText(dataModel,"This is an example of adding a forward facing icon");
    	Thread.sleep(1000);
        
    	// A new copy is made so that the in-place edits below leave the shared static LA point
    	// unchanged.
    	Point3d position = new Point3d(LA);
    	position.x = position.x - 0.008;
    	position.y = position.y - 0.025;
    	position.z = 0.0;
    	
    	dataModel.add(VisualizerFactory.createIcon("unit1",position,"./images/6-7US.png",0.5));
    	
    	Thread.sleep(1000);
    	
        updateText(dataModel,"and animating the icon");
        // Each of the 140 steps adds 0.0001 to y and subtracts 0.00001 from x, for a total of
        // 0.014 and 0.0014; at 50 ms per step the move takes about seven seconds.
        for(int i = 0; i < 140; i++)
        {
        	position.y = position.y + 0.0001;
        	position.x = position.x - 0.00001;
        	// The same Point3d object is changed in place and passed again at each step.
        	VisualizerFactory.moveArtifact("unit1",position,dataModel);
        	
            try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        }
        
    }

    protected static void demoTracks(DataModel dataModel) throws Exception
    {
    	updateText(dataModel,"This is an example of adding tracks");
        Thread.sleep(1000);
        
        ArrayList<Track> tracks = new ArrayList<Track>();
    	
    	Point3d position = new Point3d(LA);
    	position.x = position.x - 0.008;
    	position.y = position.y - 0.025;
    	position.z = 0.0;
    	
    	for(int i = 0; i < 15; i++)
    	{
    		// Track i is offset by -i*0.0001 in x and +i*0.001 in y, so the 15th point (i = 14) is
    		// 0.0014 and 0.014 away from the start; each point gets a default Orientation and the
    		// current time.
    		tracks.add(new Track(new Point3d(position.x - i * 0.0001,position.y + i * 0.001,position.z), new Orientation(), new GregorianCalendar()));
    	}

    	dataModel.add(createSerializableTrack("TheTrack",tracks));

        Thread.sleep(2000);
        
    }
    
    protected static void demoAddingSurfaceCircle(DataModel dataModel) throws Exception
    {
        updateText(dataModel,"This is an example of adding a surface circle");
        Thread.sleep(1000);
    	
    	Point3d position = new Point3d(LA);
    	position.x = position.x - 0.01;
    	position.y = position.y - 0.01;
    	position.z = 0.0;
    	
    	// The radius is 1000 meters, with a blue fill whose alpha of 50 out of 255 keeps it mostly
    	// see-through.
    	dataModel.add(createCircle("surface_circle",position,1000.0,new Color(0,0,255,50),Color.green,2.0));
    	
        Thread.sleep(2000);
    }
    
    
    protected static void demoAddingDraggableEllipse(DataModel dataModel) throws Exception
    {
        updateText(dataModel,"This is an example of adding a draggable ellipse");
        Thread.sleep(1000);
    	
    	Point3d position = new Point3d(LA);
    	position.x = position.x + 0.01;
    	position.y = position.y + 0.02;
    	position.z = 0.0;

    	// A 300 by 200 meter ellipse turned by a yaw of 45.
    	dataModel.add(createEllipse("surface_ellipse",position,300.0,200.0,45.0,new Color(0,255,0,128),Color.blue,1.0));
    	
        // Draggability is set after the artifact is in the model, because setDraggable works
        // through updateAttribute on the id.
        setDraggable("surface_ellipse",true, dataModel);

        Thread.sleep(2000);
    }
    
    protected static void demoAddingSurfaceLine(DataModel dataModel) throws Exception
    {
        updateText(dataModel,"This is an example of adding a surface line");
        Thread.sleep(1000);
    	
    	Point3d position = new Point3d(LA);
    	position.x = position.x + 0.0;
    	position.y = position.y + 0.01;
    	position.z = 0.0;
    	
    	ArrayList<Point3d> points = new ArrayList<Point3d>(4);
    	
        // Points are given relative to the origin position, each at z = 1000.
        points.add(new Point3d(0.0,-0.0,1000.0));
        points.add(new Point3d(-0.01,+0.005,1000.0));
        points.add(new Point3d(-0.012,+0.02,1000.0));

        dataModel.add(VisualizerFactory.createSurfaceLine("surface_line",position,points,Color.green,2.0));
        Thread.sleep(1000);
        
        updateText(dataModel,"and the same line at altitude");
    	// The factory stores yellow, but the put below replaces it with green before the line is
    	// added, so it first appears green.
    	Artifact line = createLine("line",position,points,Color.yellow,2.0);
    	line.put("line_color", Color.green);
        dataModel.add(line);
        Thread.sleep(1000);
        
        updateText(dataModel,"and changing the color of a line");
        Thread.sleep(1000);
        // After the line is in the model, the color is changed through updateAttribute, which
        // turns it blue.
        dataModel.updateAttribute("line", "line_color", Color.blue);
        Thread.sleep(1000);
        
    }

    
    protected static void demoAddingPolygons(DataModel dataModel) throws Exception
    {
        updateText(dataModel,"This is an example of adding a surface polygon");
        Thread.sleep(1000);
    	
    	Point3d position = new Point3d(LA);
    	position.x = position.x + 0.01;
    	position.y = position.y - 0.02;
    	position.z = 0.0;
    	
    	ArrayList<Point3d> points = new ArrayList<Point3d>(4);
    		
    	points.add(new Point3d(0,0,1500));
    	points.add(new Point3d(0,0.01,1500));
    	points.add(new Point3d(-0.015,0.01,1500));
    	points.add(new Point3d(-0.015,-0.005,1500));
    		
    	// The surface polygon and the altitude polygon share the same points list and origin, and
    	// differ only in flags and colors.
    	dataModel.add(createSurfacePolygon("surface_polygon",position,points,new Color(0,255,0,128),Color.yellow,2.0));
    	
        // The id "surface_polygon" is also removed later by demoRemovingArtifacts.
        setDraggable("surface_polygon",true, dataModel);

        Thread.sleep(1000);
        
        updateText(dataModel,"and the same polygon at altitude");

        // The id "polygon" is the second one that demoRemovingArtifacts removes.
        dataModel.add(createPolygon("polygon",position,points,new Color(0,0,255,128),Color.red,2.0));

        Thread.sleep(1000);
    }

    protected static void demoAddingExtrudedPolygons(DataModel dataModel) throws Exception
    {
        updateText(dataModel,"This is an example of adding an extruded polygon");
        Thread.sleep(1000);
    	
    	Point3d position = new Point3d(LA);
    	position.x = position.x + 0.0;
    	position.y = position.y - 0.0;
    	position.z = 0.0;
    	
    	ArrayList<Point3d> points = new ArrayList<Point3d>(4);
    		
    	points.add(new Point3d(0,0,0));
    	points.add(new Point3d(0,0.007,0));
    	points.add(new Point3d(-0.01,0.007,0));
    	points.add(new Point3d(-0.01,-0.005,0));
    		
    	// All four flags are true and the extrusion height is 800.
    	dataModel.add(createExtrudedPolygon("extruded_polygon",position,points,new Color(0,255,0,128),Color.yellow,2.0,true,true,true,true,800.0));

        Thread.sleep(1000);
    }
    
    protected static void demoAddingExtrudedCylinder(DataModel dataModel) throws Exception
    {
        updateText(dataModel,"This is an example of adding an extruded cylinder");
        Thread.sleep(1000);
        
    	Point3d position = new Point3d(LA);
    	position.x = position.x - 0.02;
    	position.y = position.y + 0.02;
    	position.z = 1200.0;
            	
    	// Fill and border use the same half-transparent green; the cylinder has a height of 200
    	// and a radius of 600, and its base sits at z = 1200.
    	dataModel.add(createExtrudedCylinder("extruded_cylinder",position,new Color(0,255,0,128),new Color(0,255,0,128),2.0,true,true,true,true,200.0,600.0));

        Thread.sleep(1000);
    }




    protected static void demoAddingCone(DataModel dataModel) throws Exception
    {
        updateText(dataModel,"This is an example of adding a cone");
        Thread.sleep(1000);

    	Point3d position = new Point3d(LA);
    	position.x = position.x - 0.015;
    	position.y = position.y + 0.01;
    	position.z = 200.0;

    	double pitch=0, roll=0, yaw=0;
    	pitch = 0.0;
    	roll = 0.0;
    	yaw = 0.0;
    	
    	// With roll, pitch and yaw all zero, the cone keeps its default pose, with a height of 600
    	// and a bottom radius of 200.
    	dataModel.add(createCone("cone",position,new Color(0,255,0,128),new Color(0,255,0,128),2.0,true,true,true,true,600.0,200.0, new Orientation(roll,pitch,yaw)));
    
        Thread.sleep(1000);
    }

    protected static void demoAddingWedge(DataModel dataModel) throws Exception
    {
        updateText(dataModel,"This is an example of adding a wedge");
        Thread.sleep(1000);

    	Point3d position = new Point3d(LA);
    	position.x = position.x - 0.017;
    	position.y = position.y + 0.012;
    	position.z = 0.0;

    	double pitch=0, roll=0, yaw=0;
    	pitch = 0.0;
    	roll = 0.0;
    	yaw = 45.0;
    	
    	// A 45-degree wedge with a height of 800 and a radius of 1000, turned by a yaw of 45.
    	dataModel.add(createWedge("wedge_LA",position,new Color(0,255,0,128),new Color(0,255,0,128),2.0,true,true,true,true,45.0,800.0,1000.0, new Orientation(roll,pitch,yaw)));
    
        Thread.sleep(1000);
    }

    protected static void demoAddingPNSAirspace(DataModel dataModel) throws Exception
    {    	
    	// The runway point RW17 is copied, and its z of 35000 is replaced with 0 so the first
    	// wedge starts at the ground.
    	Point3d position = new Point3d(RW17);
    	position.x = position.x - 0.0;
    	position.y = position.y + 0.0;
    	position.z = 0.0;

    	double pitch=0, roll=0, yaw=0;
    	pitch = 0.0;
    	roll = 0.0;
    	yaw = -20.0;
    	
    	// demoAddingWedge, which also runs in main, uses its own id "wedge_LA".
    	dataModel.add(createWedge("wedge",position,new Color(255,0,0,128),new Color(255,0,0,128),2.0,true,true,true,true,30.0,2500.0,8000.0, new Orientation(roll,pitch,yaw)));

    	// The same position object is raised by 3500 for the second wedge, which spans 360 degrees
    	// with a 16000 radius and a yaw of -30.
    	position.z += 3500;
    	yaw = -30.0;
    	dataModel.add(createWedge("wedge2",position,new Color(255,0,0,128),new Color(255,0,0,128),2.0,true,true,true,true,360.0,1000.0,16000.0, new Orientation(roll,pitch,yaw)));

        Thread.sleep(2000);
    }

    
    /**
     * Loads the shapefile at the given path into a layer and wraps it in an "artifact_layer"
     * artifact. The loader is returned so the caller can read shape attributes from it later.
     */
    protected static  MyShapefileLoader demoAddingShapefile(DataModel dataModel, String shapeFilePath) throws Exception
    {
    	MyShapefileLoader loader = new MyShapefileLoader();
    	
		Shapefile shapefile = new Shapefile(new File(shapeFilePath));
		Layer shapeLayer = loader.createLayerFromShapefile(shapefile);

		Artifact shapeArtifact = new Artifact("Shapefile_Layer");
		shapeArtifact.put("artifact_type_key", "artifact_layer");
		shapeArtifact.put("layer_data", shapeLayer);
		shapeArtifact.put("file_data", shapeFilePath);
		dataModel.add(shapeArtifact);
		
		return loader;
    }
    
    protected static void demoAdding3DObject(DataModel dataModel) throws Exception
    {
        updateText(dataModel,"This is an example of adding a 3D object");
        Thread.sleep(1000);
        
    	Point3d position = new Point3d(LA);
    	position.x = position.x - 0.02;
    	position.y = position.y + 0.015;
    	position.z = 1000.0;
    	
    	double scale = 200;
    	Orientation orientation = new Orientation(45, 45, 45);
    	Artifact modelA = create3DModel("3D_Model_A", "DirObject.3ds", position, orientation, scale);
    	dataModel.add(modelA);
    	setDraggable("3D_Model_A", true, dataModel);

    	Thread.sleep(2000);

        updateText(dataModel,"and animating the 3D object");
        
        // A new Orientation built from the stored one is changed by the loop, so the value read
        // from the model is not edited directly.
        Orientation orient = new Orientation(getOrientation("3D_Model_A", dataModel));
    	
    	// The yaw goes 0, 20, ... 640, which is 33 steps at 100 ms each, so it turns almost twice
    	// around in about 3.3 seconds.
    	for (int i=0; i<650; i+=20) {
    		orient.yaw = i;
    		reorientArtifact("3D_Model_A", orient, dataModel);
    		Thread.sleep(100);
    	}
    }

    protected static void demoAddingMeter(DataModel dataModel) throws Exception
    {
        updateText(dataModel,"This is an example of adding a meter");
        Thread.sleep(1000);
        
        int width = 80;
    	int height = 120;
    	
    	Point3d position = new Point3d(LA);
    	position.x = position.x + 0.008;
    	position.y = position.y + 0.01;
    	position.z = 100.0;
    	
    	BufferedImage image = new BufferedImage(width,height,BufferedImage.TYPE_INT_ARGB);
    	
    	// The 80 by 120 image is painted in four 30-row bands, with boundaries at rows 30, 60 and
    	// 90, each in a half-transparent color.
    	for(int i = 0; i < width; i++)
    	{
    		for(int j = 0; j < height; j++)
    		{
    			if(j < height / 4)
    				image.setRGB(i,j,new Color(0.5f,0.0f,0.0f,0.5f).getRGB());
    			else if(j < height / 2)
    				image.setRGB(i,j,new Color(0.5f,0.5f,0.0f,0.5f).getRGB());
    			else if(j < height * 3 / 4)
    				image.setRGB(i,j,new Color(0.0f,0.5f,0.0f,0.5f).getRGB());
    			else
    				image.setRGB(i,j,new Color(0.5f,0.5f,1.0f,0.5f).getRGB());
    		}
    	}

    	// Unlike createSerializableIcon with a BufferedImage, a format failure here is not caught
    	// and ends this demo with an exception.
    	byte[] data = ImageTools.getBytesFromBufferedImage(image);

    	SerializableArtifact meter = createSerializableIcon("test_meter", position, data, 1.0);
    	dataModel.add(meter);


        Thread.sleep(2000);
    }

    
    protected static void demoRemovingArtifacts(DataModel dataModel) throws Exception
    {
        updateText(dataModel,"This is an example of removing an artifact");
        Thread.sleep(1000);
    	
        // Depends on demoAddingPolygons having added "surface_polygon" and "polygon" earlier in
        // the same run.
        dataModel.remove("surface_polygon");

        Thread.sleep(1000);
        
        updateText(dataModel,"and another");
        dataModel.remove("polygon");
        Thread.sleep(1000);
    
    }
    
    protected static void demoSnapshot(DataModel dataModel,VisualizerPanel visualizerPanel,JFrame frame) throws Exception
    {
        updateText(dataModel,"This is an example of creating another window");
        Thread.sleep(1000);
        
        // A null snapshot only changes the caption; otherwise the image is shown in a dialog owned
        // by the frame and disposed when closed.
        BufferedImage bi = visualizerPanel.getSnapshot();
    	if(bi == null)
    	{
    		updateText(dataModel,"Trouble getting snapshot");
    	}
    	else
    	{
    		JDialog jd = new JDialog(frame);
    		JLabel l = new JLabel(new ImageIcon(bi));
    		jd.setContentPane(l);
    		jd.pack();
    		jd.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    		jd.setVisible(true);
    		jd.setPreferredSize(new Dimension(400,300));
    		updateText(dataModel,"Here is the snapshot");
    	}

        Thread.sleep(1000);
    }
    
    

    /**
     * These are fixed view points whose z of 35000 sets a high viewing height; the demos copy them
     * before changing any coordinate.
     */
    private static Point3d PCOLA = new Point3d(-87.244, 30.3762, 35000.0);
    private static Point3d PNS = new Point3d(-87.2287, 30.4639, 35000.0);
    private static Point3d RW17 = new Point3d(-87.1918, 30.485, 35000.0);
    
    /**
     * The LA reference point; every LA demo copies it and offsets x, y and z from it.
     */
    private static Point3d LA = new Point3d(-118.2076,34.2126, 9000.0);
    
    /**
     * Runs the demo. With exactly one argument, it treats that argument as a shapefile path and
     * loads land use shapes; otherwise it runs the full sequence of shape demos.
     */
    public static void main( String[] args )
    {
    	//window size is used by the demo methods
    	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    	
    	VisualizerConfiguration vc = new VisualizerConfiguration();

    	//data model
    	DataModel dataModel = new DataModel();
    	
    	//the actual visualizer
        VisualizerPanel vizPanel = getVisualizer(vc,dataModel);
        // The result of getVisualizer is used with no null check, so the default configuration has
        // to select one of the two globe types.
        vizPanel.setPreferredSize(screenSize);
        
        //adding the default mouse listener
        vizPanel.addVisualizerMouseListener(new BasicVisualizerMouseListener());
        
        //JFrame 
        final JFrame frame = new JFrame("WorldWind Demo");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(vizPanel, java.awt.BorderLayout.CENTER);
        frame.pack();
        frame.setResizable(true);
        frame.setVisible(true); 
        

        try
		{
        	// A one-second pause after the frame is shown, before any artifacts are added.
        	Thread.sleep(1000);
        	
            // The text box has to come first, because every later caption updates the id
            // "textBox".
            demoAddingTextBox(dataModel,screenSize,"This is a visualization of factors around the Pensacola airspace");
            
        	demoChangeViewForRNM(dataModel,vizPanel);
        	
            Thread.sleep(1000);
            
            updateText(dataModel,"Now we add the approach airspace for runway 17 at Pensacola Regional");
            demoAddingPNSAirspace(dataModel);
            
            
            Thread.sleep(1000);
            updateText(dataModel,"Now we load land use information");
            // With exactly one argument, only the shapefile layer and a click listener are added;
            // none of the other shape demos run.
            if (args.length==1) {
            	// The local is final so that the anonymous listener below can use it.
            	final MyShapefileLoader loader = demoAddingShapefile(dataModel, args[0]);
            	
            	//mouse listener that prints the land use information of a clicked shape
            	vizPanel.addVisualizerMouseListener(new VisualizerMouseListener()
            	{
            		public void visualizerMouseAction(VisualizerMouseEvent event)
            		{
            			MouseEvent me = event.getMouseEvent();

                		// Only primary-button clicks are handled; moves, drags and other buttons
                		// are ignored, as is an event with no mouse event.
                		if (me!=null && me.getID()==MouseEvent.MOUSE_CLICKED && me.getButton()==MouseEvent.BUTTON1) {
                			Object selObj = event.getTopSelectedObject();
                			if (selObj instanceof AbstractSurfaceShape || selObj instanceof AbstractShape) {
                				// The land use code is read under the attribute name the loader
                				// reports, and the description under the fixed name "DESCRIPT".
                				String landUseCode = loader.getShapeAttributeValue((Renderable)selObj, loader.getLandUseAttributeName());
                				String description = loader.getShapeAttributeValue((Renderable)selObj, "DESCRIPT");
                				System.out.println("+++++++++   Selected Shape: " + selObj.toString() + 
                						"   Land Use Code: " + landUseCode + " " + description);
                				// Flat land use shapes are surface shapes, extruded ones are AbstractShapes.
                				ShapeAttributes attributes = selObj instanceof AbstractShape ? ((AbstractShape)selObj).getAttributes() : ((AbstractSurfaceShape)selObj).getAttributes();
                				System.out.println("+++++++++    Diffuse Color: " + attributes.getInteriorMaterial().getDiffuse());
                				System.out.println("+++++++++    Ambient Color: " + attributes.getInteriorMaterial().getAmbient());
                			}
                		}
            		}
            	});
            	
            } else {
            
	            // Without exactly one argument, the demos run in this order; demoRemovingArtifacts
	            // must come after demoAddingPolygons, which adds the ids it removes.
	            demoModifyingTextBox(dataModel);
	
	            demoFlyTo(dataModel,vizPanel);
	
	            demoChangeView(dataModel,vizPanel);
	
	            demoAddingIcon(dataModel);
	            
	            demoTracks(dataModel);
	            
	            demoAddingSurfaceCircle(dataModel);
	                
	            demoAddingSurfaceLine(dataModel);
	            
	            demoAddingPolygons(dataModel);
	
	            demoAddingExtrudedPolygons(dataModel);
	            
	            demoAddingExtrudedCylinder(dataModel);
	
	            demoAddingCone(dataModel);
	            
	            demoAddingWedge(dataModel);
	
	            demoAddingMeter(dataModel);
	            
	          	demoAdding3DObject(dataModel);
	
	          	demoAddingDraggableEllipse(dataModel);
	
	            demoRemovingArtifacts(dataModel);
            }
		} 
        catch (Exception e)
		{
			// Any exception stops the remaining demos and is only printed; the frame stays open
			// until it is closed.
			e.printStackTrace();
		}
        
    }
}
