/*
 * Hosts a World Wind globe in a Swing panel and keeps it in step with a DataModel whose entries
 * are Hashtables of string-keyed attributes. init builds the canvas from a
 * VisualizerConfiguration, switches the stock layers on or off, and inserts its own surface-image,
 * icon and shape layers below the compass. It then draws every model entry through addNoRedraw and
 * registers the panel with the model. addNoRedraw switches on artifact_type_key to build a shape,
 * icon, annotation, 3D model or layer, and records it in an id-to-object map and a reverse map;
 * removal, replacement, attribute updates and pick reporting all work through those two maps. Each
 * public mutator has a NoRedraw twin, and the plain version redraws only while AUTOMATIC_REDRAW is
 * set.
 */
package us.quadenia.visualizer.worldwind;

import gov.nasa.worldwind.Configuration;
import gov.nasa.worldwind.Model;
import gov.nasa.worldwind.View;
import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.avlist.AVKey;
import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.event.SelectEvent;
import gov.nasa.worldwind.event.SelectListener;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.globes.EarthFlat;
import gov.nasa.worldwind.globes.Globe;
import gov.nasa.worldwind.layers.CompassLayer;
import gov.nasa.worldwind.layers.IconLayer;
import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.layers.LayerList;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.layers.WorldMapLayer;
import gov.nasa.worldwind.layers.placename.PlaceNameLayer;
import gov.nasa.worldwind.pick.PickedObject;
import gov.nasa.worldwind.pick.PickedObjectList;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.render.AnnotationAttributes;
import gov.nasa.worldwind.render.BasicShapeAttributes;
import gov.nasa.worldwind.render.Cone;
import gov.nasa.worldwind.render.Cylinder;
import gov.nasa.worldwind.render.ExtrudedPolygon;
import gov.nasa.worldwind.render.Material;
import gov.nasa.worldwind.render.Path;
import gov.nasa.worldwind.render.Polygon;
import gov.nasa.worldwind.render.Polyline;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.render.ScreenAnnotation;
import gov.nasa.worldwind.render.ShapeAttributes;
import gov.nasa.worldwind.render.SurfaceEllipse;
import gov.nasa.worldwind.render.SurfaceImage;
import gov.nasa.worldwind.render.SurfacePolygon;
import gov.nasa.worldwind.render.SurfacePolyline;
import gov.nasa.worldwind.render.UserFacingIcon;
import gov.nasa.worldwind.render.WWIcon;
import gov.nasa.worldwind.render.Wedge;
import gov.nasa.worldwind.util.StatusBar;
import gov.nasa.worldwind.view.orbit.BasicOrbitView;
import gov.nasa.worldwind.view.orbit.OrbitView;
import gov.nasa.worldwindx.examples.ClickAndGoSelectListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import us.quadenia.visualizer.VisualizerConfiguration;
import us.quadenia.visualizer.VisualizerMouseEvent;
import us.quadenia.visualizer.VisualizerMouseListener;
import us.quadenia.visualizer.VisualizerPanel;
import us.quadenia.visualizer.model.DataModel;
import us.quadenia.visualizer.model.DataModelChangeListener;
import us.quadenia.visualizer.model.Orientation;
import us.quadenia.visualizer.remote.JPEGCoder;
import us.quadenia.visualizer.remote.UnsupportedFormatException;
import us.quadenia.visualizer.util.ImageTools;
import us.quadenia.visualizer.util.Track;

/**
 * Serves both as the World Wind select listener, turning picks into VisualizerMouseEvents, and as
 * a DataModelChangeListener; init registers it on the model only after the existing entries have
 * been drawn.
 */
public class WorldWindPanel
   extends VisualizerPanel
   implements SelectListener, DataModelChangeListener
{

  /**
   * Owns the World Wind model and view; every view, layer and redraw call in this class goes
   * through it, and the key and mouse-motion methods hand their listeners to it.
   */
  protected WorldWindowGLCanvas wwCanvas;
  /**
   * Created only when includeStatusBar is set, so it stays null otherwise.
   */
  private StatusBar statusBar;

  /**
   * Holds every WWIcon artifact; addIcon and removeIcon are the only places that change it.
   */
  private IconLayer iconLayer = new IconLayer();
  /**
   * Despite its name, this layer receives every Renderable that addNoRedraw builds, including
   * paths, 3D shapes, text boxes, track ellipses and 3D models.
   */
  private RenderableLayer polygonLayer = new RenderableLayer();
  /**
   * Holds only images from addSurfaceImage; init makes it unpickable, so those images never reach
   * selected().
   */
  private RenderableLayer surfaceLayer = new RenderableLayer();

  /**
   * Maps an artifact id to the object drawn for it, which is a Renderable, a WWIcon, a
   * MultiShapeArtifact or a Layer.
   */
  private HashMap idToArtifact = new HashMap();
  /**
   * Keyed by the drawn object, so selected() can turn picked objects back into ids. Every add
   * writes both maps and every removal clears both, so the two maps must be changed together.
   */
  private HashMap artifactToId = new HashMap();

  /**
   * Listeners notified by selected(); the capacity of 2 is only a starting size. Marked transient,
   * so it is skipped if the panel is serialized.
   */
  private transient Vector<VisualizerMouseListener> vizMouseListeners = new Vector<VisualizerMouseListener>(2);

  /**
   * addNoRedraw reads the world type and image library folder from this, so it must be set before
   * any artifact is added, which init does first.
   */
  protected VisualizerConfiguration worldConfiguration = null;
  /**
   * updateAttributeNoRedraw reads the stored shape_points, position and file_data of an entry from
   * here, so the model must already hold those attributes when an update arrives.
   */
  protected DataModel dataModel = null;

  /**
   * When false, mutations only change layers and the caller must call redraw() for them to appear
   * on screen. Simulator turns it off and redraws once per tick.
   */
  protected boolean AUTOMATIC_REDRAW = true;
  /**
   * Created on the first getSnapshot call and reused afterwards.
   */
  protected WWViewCapture viewCap = null;

  /**
   * The body is empty, so every message passed here, including the notes about unsupported
   * artifact types, is discarded.
   */
  protected void DebugOut(String msg)
  {
  }

  /**
   * Switching back to true draws nothing by itself; changes made while it was false appear only
   * after redraw() or the next automatic redraw.
   */
  public void setAutomaticRedraw(boolean automaticRedraw)
  {
    this.AUTOMATIC_REDRAW = automaticRedraw;
  }

  /**
   * Both arguments must be non-null, because init reads fields of the configuration and registers
   * the panel on the model.
   */
  public WorldWindPanel(VisualizerConfiguration worldConfiguration, DataModel model)
  {
    init(worldConfiguration, model);
  }

  /**
   * The order of steps matters here. The globe class and offline mode go into Configuration before
   * the model is created, because the model chooses its globe when it is built. The custom layers
   * are inserted before any artifact is added, and the panel is registered on the model only after
   * the existing entries are drawn.
   */
  protected void init(VisualizerConfiguration worldConfiguration, DataModel model)
  {
    this.worldConfiguration = worldConfiguration;

    this.setLayout(new BorderLayout());

    // Create the World Window GLCanvas.
    if (worldConfiguration.worldType == VisualizerConfiguration.WorldType.GLOBE)
    {
      // Do nothing
    }
    else if (worldConfiguration.worldType == VisualizerConfiguration.WorldType.FLAT_GLOBE)
    {
      // Configuration values are process-wide, so a flat globe set here stays in force for panels
      // created later in the same JVM; the GLOBE branch does not reset it.
      Configuration.setValue(AVKey.GLOBE_CLASS_NAME, EarthFlat.class.getName());
    }

    if (worldConfiguration.OFFLINE == true)
    {
      Configuration.setValue(AVKey.OFFLINE_MODE, true);
      System.out.println("Worldwind set to offline mode.");
    }

    this.wwCanvas = new WorldWindowGLCanvas();
    // The model class comes from the World Wind configuration, which also supplies the default
    // layer list that the loop below adjusts.
    Model m = (Model) WorldWind.createConfigurationComponent(AVKey.MODEL_CLASS_NAME);
    wwCanvas.setModel(m);
    // A click on the WorldMapLayer inset moves the view to the clicked place; this panel is added
    // as a second listener and still receives those events.
    this.wwCanvas.addSelectListener(new ClickAndGoSelectListener(this.wwCanvas, WorldMapLayer.class));
    this.wwCanvas.addSelectListener(this);
    this.add(this.wwCanvas, BorderLayout.CENTER);

    // Add the status bar.
    if (worldConfiguration.includeStatusBar)
    {statusBar = new StatusBar();
      // Placed below the canvas and fed from the canvas's events, so it follows the cursor over
      // the globe.
      this.add(statusBar, BorderLayout.SOUTH);
      // Forward events from the WorldWindow to the StatusBar.
      statusBar.setEventSource(this.wwCanvas);
    }

    // Adjust the visibility of the layers received from the worldConfiguration.
    LayerList layers = this.wwCanvas.getModel().getLayers();

    // Only the first matching test applies to each layer. The political-boundary test is a
    // case-sensitive substring match on the layer name, so any default layer whose name contains
    // Politic follows includePoliticalBoundaries.
    for (Layer layer : layers) {
      if (layer instanceof CompassLayer) {
        layer.setEnabled(worldConfiguration.includeCompass);
      } else if (layer instanceof PlaceNameLayer) {
        layer.setEnabled(worldConfiguration.includePlaces);
      } else if (layer instanceof WorldMapLayer) {
        layer.setEnabled(worldConfiguration.includeWorldMap);
      } else if (layer.getName().contains("Politic")) {
        layer.setEnabled(worldConfiguration.includePoliticalBoundaries);
      }
    }

    // initialPosition is a Point3d with x as longitude, y as latitude and z as eye altitude, the
    // same convention changeView uses.
    if( worldConfiguration.initialPosition != null )
    {
      this.changeView(worldConfiguration.initialPosition );
    }

    surfaceLayer.setName("Surface Images");
    // Surface images are not pickable, so they never appear in select events or in the ids passed
    // to mouse listeners.
    surfaceLayer.setPickEnabled(false);

    // Each call inserts at the compass index and pushes the compass down, so the final order is
    // surface images, icons, shapes, compass. Later layers draw over earlier ones, so shapes
    // appear above icons and icons above surface images.
    insertBeforeCompass(surfaceLayer);
    insertBeforeCompass(iconLayer);
    insertBeforeCompass(polygonLayer);

    // Get the data (if any)
    this.dataModel = model;
    // Draws every existing entry with no redraw per item; nothing redraws afterwards, so the
    // entries appear when the canvas next paints.
    insertDataModelArtifacts(model);
    dataModel.addDataModelChangeListener(this);
  }

  /**
   * Overrides the panel's own method so the listener goes on the canvas, where keys arrive when
   * the globe has focus; the panel itself never gets the listener.
   */
  public void addKeyListener(KeyListener l)
  {
    wwCanvas.addKeyListener(l);
  }

  public void removeKeyListener(KeyListener l)
  {
    wwCanvas.removeKeyListener(l);
  }

  /**
   * Reports the eye position, not the point being looked at, as x longitude, y latitude and z
   * elevation in metres; passing the result to changeView(Point3d) puts the eye back in the same
   * place.
   */
  public Point3d getPosition()
  {
    Point3d p3d = new Point3d();
    Position pos = wwCanvas.getView().getEyePosition();
    p3d.y = pos.getLatitude().degrees;
    p3d.x = pos.getLongitude().degrees;
    p3d.z = pos.getElevation();
    return p3d;
  }

  /**
   * Reorders the Point3d axes into latitude (y), longitude (x) and altitude (z).
   */
  public void changeView(Point3d p3d)
  {
    this.changeView(p3d.y, p3d.x, p3d.z);
  }

  public void changeView(Point3d p3d, double heading, double pitch)
  {
    this.changeView(p3d.y, p3d.x, p3d.z, heading, pitch);
  }

  /**
   * Moves the eye directly and redraws at once, whatever AUTOMATIC_REDRAW says; heading and pitch
   * stay as they were. The view must be an OrbitView, or the cast throws.
   */
  public void changeView(double latitude, double longitude, double altitude)
  {
    OrbitView view = (OrbitView) this.wwCanvas.getView();
    view.setEyePosition(Position.fromDegrees(latitude, longitude, altitude)
    );
    this.wwCanvas.redraw();
  }

  /**
   * Same as the three-argument form, but also sets heading and pitch in degrees before the single
   * redraw.
   */
  public void changeView(double latitude, double longitude, double altitude, double heading, double pitch)
  {
    OrbitView view = (OrbitView) this.wwCanvas.getView();
    view.setEyePosition(Position.fromDegrees(latitude, longitude, altitude)
    );
    view.setHeading(Angle.fromDegrees(heading));
    view.setPitch(Angle.fromDegrees(pitch));
    this.wwCanvas.redraw();
  }

  /**
   * Keeps the eye position and only turns the camera; both angles are in degrees.
   */
  public void changeOrientation(double heading, double pitch)
  {
    OrbitView view = (OrbitView) this.wwCanvas.getView();
    view.setHeading(Angle.fromDegrees(heading));
    view.setPitch(Angle.fromDegrees(pitch));
    this.wwCanvas.redraw();
  }

  /**
   * Animated counterpart of changeView, with the same Point3d axis mapping.
   */
  public void flyToView(Point3d p3d)
  {
    flyToView(p3d.y, p3d.x, p3d.z);
  }

  public void flyToView(Point3d p3d, double heading, double pitch)
  {
    flyToView(p3d.y, p3d.x, p3d.z, heading, pitch);
  }

  /**
   * Unlike changeView, the target is a ground point at elevation 0, and altitude becomes the orbit
   * view's zoom, the distance from eye to centre. Current heading and pitch are kept. The
   * animation starts and the method returns at once without redrawing. For example, flyToView(40,
   * -75, 50000) pans the centre to 40°N 75°W with the eye 50 km from that point along the current
   * pitch.
   */
  public void flyToView(double latitude, double longitude, double altitude)
  {
    OrbitView view = (OrbitView) this.wwCanvas.getView();
    this.wwCanvas.getModel().getGlobe();
    Position position = new Position(
      Angle.fromDegreesLatitude(latitude),
      Angle.fromDegreesLongitude(longitude),
      0.0
    );
    ((BasicOrbitView)view).addPanToAnimator(position, view.getHeading(), view.getPitch(), altitude);
  }

  /**
   * Like the three-argument form, but the animation also turns to the given heading and pitch in
   * degrees.
   */
  public void flyToView(double latitude, double longitude, double altitude, double heading, double pitch)
  {
    OrbitView view = (OrbitView) this.wwCanvas.getView();
    this.wwCanvas.getModel().getGlobe();
    Position position = new Position(
      Angle.fromDegreesLatitude(latitude),
      Angle.fromDegreesLongitude(longitude),
      0.0
    );
    ((BasicOrbitView)view).addPanToAnimator(position, Angle.fromDegrees(heading), Angle.fromDegrees(pitch), altitude);
  }

  /**
   * Lets callers wait for a flyToView animation to end; the view must be a BasicOrbitView.
   */
  public boolean isAnimating()
  {
    OrbitView view = (OrbitView) this.wwCanvas.getView();
    return ((BasicOrbitView)view).isAnimating();
  }

  /**
   * Stops any running flyToView animation and leaves the view wherever the animation had reached.
   */
  public void stopAnimating()
  {
    OrbitView view = (OrbitView) this.wwCanvas.getView();
    ((BasicOrbitView)view).stopAnimations();
  }

  /**
   * The explicit redraw to use while AUTOMATIC_REDRAW is off.
   */
  public void redraw()
  {
    this.wwCanvas.redraw();
  }

  public DataModel getDataModel()
  {
    return dataModel;
  }

  /**
   * Passes each entry's Hashtable from the model itself, so anything addNoRedraw writes into it,
   * such as a resolved icon path under file_data, changes the model's entry.
   */
  protected void insertDataModelArtifacts(DataModel model)
  {
    for (String key : model.keySet())
    {
      addNoRedraw(model.get(key));
    }
  }

  /**
   * Ids that are unknown return without a redraw. A layer artifact leaves the layer list and a
   * MultiShapeArtifact's shapes leave their layer.
   */
  public void removeArtifact(String id)
  {
    // Both maps are cleared before the type dispatch, so an object matching none of the branches
    // is only dropped from the maps and the method returns without a redraw.
    Object obj = idToArtifact.get(id);
    if (obj == null) return;
    idToArtifact.remove(id);
    artifactToId.remove(obj);
    // Renderable is tested first, so shapes, text boxes and anything else added through
    // addRenderable leave polygonLayer here.
    if (obj instanceof Renderable)
    {
      removeRenderable((Renderable)obj);
    }
    else if (obj instanceof WWIcon)
    {
      removeIcon((WWIcon)obj);
    }
    else if (obj instanceof MultiShapeArtifact)
    {
      // A track group is not in a layer itself; each of its ellipses is removed from polygonLayer
      // one by one.
      for (Renderable renderable : ((MultiShapeArtifact)obj).getArtifacts())
      {
        removeRenderable(renderable);
      }
    }
    else if (obj instanceof Layer)
    {
      this.wwCanvas.getModel().getLayers().remove((Layer)obj);
    }
    else return;
    // removeNoRedraw and remove both delegate here, so this conditional redraw applies to both of
    // them.
    if (AUTOMATIC_REDRAW)
    {
      wwCanvas.redraw();
    }
  }

  /**
   * Adds the listener to the canvas, where the mouse movement actually occurs.
   */
  public void attachMouseMotionListener(MouseMotionListener mouseMotionListener)
  {
    wwCanvas.addMouseMotionListener(mouseMotionListener);
  }

  /**
   * Listeners receive every mapped select action from selected(); while none are registered,
   * selected() returns at once.
   */
  public synchronized void addVisualizerMouseListener(VisualizerMouseListener listener)
  {
    vizMouseListeners.add(listener);
  }

  public synchronized void removeVisualizerMouseListener(VisualizerMouseListener listener)
  {
    vizMouseListeners.remove(listener);
  }

  /**
   * Uses the index of the last CompassLayer found. With no compass the index stays 0 and the layer
   * goes to the bottom of the stack, beneath all others. Example: with layers stars, imagery and
   * compass at indexes 0 to 2, the index is 2, so the new layer lands between imagery and compass.
   */
  protected void insertBeforeCompass(Layer layer)
  {
    // Insert the layer into the layer list just before the compass.
    int compassPosition = 0;
    LayerList layers = this.wwCanvas.getModel().getLayers();
    for (Layer l : layers)
    {
      if (l instanceof CompassLayer)
      {
        compassPosition = layers.indexOf(l);
      }
    }
    layers.add(compassPosition, layer);

  }

  /**
   * Same search for the last PlaceNameLayer; with none, the layer is inserted at index 0.
   */
  protected void insertBeforePlacenames(Layer layer)
  {
    // Insert the layer into the layer list just before the placenames.
    int compassPosition = 0;
    LayerList layers = this.wwCanvas.getModel().getLayers();
    for (Layer l : layers)
    {
      if (l instanceof PlaceNameLayer)
      {
        compassPosition = layers.indexOf(l);
      }
    }
    layers.add(compassPosition, layer);

  }

  /**
   * Inserts one past the last PlaceNameLayer, so the layer draws over the place names; with none,
   * the index becomes 1, just above the bottom layer.
   */
  protected void insertAfterPlacenames(Layer layer)
  {
    // Insert the layer into the layer list just after the placenames.
    int compassPosition = 0;
    LayerList layers = this.wwCanvas.getModel().getLayers();
    for (Layer l : layers)
    {
      if (l instanceof PlaceNameLayer)
      {
        compassPosition = layers.indexOf(l);
      }
    }
    layers.add(compassPosition + 1, layer);

  }

  /**
   * Stops at the first layer whose name contains targetName anywhere, so the earliest match in the
   * stack wins; with no match the layer is inserted at index 0.
   */
  protected void insertBeforeLayerName(Layer layer, String targetName)
  {
    // Insert the layer into the layer list just before the target layer.
    int targetPosition = 0;
    LayerList layers = this.wwCanvas.getModel().getLayers();
    for (Layer l : layers)
    {
      if (l.getName().indexOf(targetName) != -1)
      {
        targetPosition = layers.indexOf(l);
        break;
      }
    }
    layers.add(targetPosition, layer);

  }

  /**
   * Adds with no redraw; the public add, replace and update methods decide when to redraw.
   */
  protected void addIcon(WWIcon icon)
  {
    iconLayer.addIcon(icon);
  }

  protected void removeIcon(WWIcon icon)
  {
    iconLayer.removeIcon(icon);
  }

  /**
   * Every Renderable artifact goes into the one polygonLayer, so their draw order among themselves
   * is the order in which they were added.
   */
  protected void addRenderable(Renderable renderable)
  {
    polygonLayer.addRenderable(renderable);

  }

  protected void removeRenderable(Renderable renderable)
  {
    polygonLayer.removeRenderable(renderable);
  }

  /**
   * Turns a World Wind select event into a VisualizerMouseEvent and hands the same event object to
   * each registered listener in turn.
   */
  public void selected(SelectEvent event)
  {
    if (vizMouseListeners.isEmpty()) return;
    // pass event to mouse listeners....
    String action = event.getEventAction();
    MouseEvent mouseEvent = event.getMouseEvent();
    Point point = event.getPickPoint();

    PickedObjectList pickedObjects = event.getObjects();

    VisualizerMouseEvent.Action vizAction = null;

    // DRAG is compared by reference while every other action uses equals(). Any action not listed
    // here is dropped with no notification. DRAG is consumed, or World Wind ends the drag with a
    // DRAG_END after each step.
    if (action == SelectEvent.DRAG)
    {
      vizAction = VisualizerMouseEvent.Action.DRAG;
      event.consume();
    }
    else if (action.equals(SelectEvent.DRAG_END))
      vizAction = VisualizerMouseEvent.Action.DRAG_END;
    else if (action.equals(SelectEvent.HOVER))
      vizAction = VisualizerMouseEvent.Action.HOVER;
    else if (action.equals(SelectEvent.LEFT_CLICK))
      vizAction = VisualizerMouseEvent.Action.LEFT_CLICK;
    else if (action.equals(SelectEvent.LEFT_DOUBLE_CLICK))
      vizAction = VisualizerMouseEvent.Action.LEFT_DOUBLE_CLICK;
    else if (action.equals(SelectEvent.LEFT_PRESS))
      vizAction = VisualizerMouseEvent.Action.LEFT_PRESS;
    else if (action.equals(SelectEvent.RIGHT_CLICK))
      vizAction = VisualizerMouseEvent.Action.RIGHT_CLICK;
    else if (action.equals(SelectEvent.RIGHT_PRESS))
      vizAction = VisualizerMouseEvent.Action.RIGHT_PRESS;
    else if (action.equals(SelectEvent.ROLLOVER))
      vizAction = VisualizerMouseEvent.Action.ROLLOVER;
    else return;

    // Only picked objects that are keys in artifactToId give an id; terrain and other unregistered
    // objects are skipped. For picks of terrain, the shape of a and the shape of b, the ids are a
    // and b. If nothing matches, artifacts stays null rather than becoming an empty array.
    Vector<String> vArtifacts = null;
    String[] artifacts = null;
    String id = null;
    if (pickedObjects != null && pickedObjects.size() > 0)
    {
      vArtifacts = new Vector<String>(pickedObjects.size());
      Object[] obj = pickedObjects.toArray();
      for (int i = 0; i < obj.length; i++)
      {
        // The picked object is looked up directly, so a single ellipse of a track group, which is
        // not itself a key, gives no id.
        id = (String)artifactToId.get(((PickedObject)obj[i]).getObject());
        if (id != null)
        {
          vArtifacts.add(id);
        }
      }
    }

    if (vArtifacts != null && !vArtifacts.isEmpty())
    {
      artifacts = vArtifacts.toArray(new String[vArtifacts.size()]);
    }

    VisualizerMouseEvent vizMouseEvent = new VisualizerMouseEvent(vizAction, mouseEvent, point, artifacts, this);
    vizMouseEvent.setTopSelectedObject(event.getTopObject()); // to get the actual renderable in case artifact=null
    Enumeration<VisualizerMouseListener> listeners = vizMouseListeners.elements();
    while (listeners.hasMoreElements())
    {
      listeners.nextElement().visualizerMouseAction(vizMouseEvent);
    }
  }

  /**
   * Without artifact_type_key nothing happens. Each branch that builds an object records it under
   * id in both maps, and nothing here redraws; add and replace do that. Unless a branch says
   * otherwise, position is a Point3d with x longitude and y latitude in degrees and z in metres,
   * and shape_points are offsets added to position.
   */
  protected void addNoRedraw(Hashtable hashtable)
  {
    String type = (String)hashtable.get("artifact_type_key");
    if (type == null) return;
    String id = (String)hashtable.get("id");
    Boolean bSurfaceShape = (Boolean)hashtable.get("surface_shape");
    // surface_shape defaults to false, which selects the non-surface branch for each type that has
    // one.
    if (bSurfaceShape == null) bSurfaceShape = Boolean.FALSE;

    if (type.equals("artifact_ellipse"))
    {
      // position, radius_x, radius_y and orientation must all be present; the radii are metres,
      // and only orientation.yaw is used, as the ellipse heading.
      Point3d center = (Point3d)hashtable.get("position");
      Double radiusX = (Double)hashtable.get("radius_x");
      Double radiusY = (Double)hashtable.get("radius_y");
      Orientation orientation = (Orientation)hashtable.get("orientation");
      Color fillColor = (Color)hashtable.get("fill_color");
      Color borderColor = (Color)hashtable.get("line_color");
      Double lineWidth = (Double)hashtable.get("line_width");

      if (bSurfaceShape)
      {
        SurfaceEllipse surfaceEllipse = new SurfaceEllipse(LatLon.fromDegrees(center.y, center.x),
          radiusX, radiusY,
          Angle.fromDegrees(orientation.yaw));

        ShapeAttributes sa = new BasicShapeAttributes();
        double opacity;

        if (fillColor != null)
        {
          sa.setDrawInterior(true);
          sa.setInteriorMaterial(new Material(fillColor));
          // Opacity comes from the colour's alpha: alpha 128 gives 128 / 255 ≈ 0.502, and an
          // opaque colour gives 1.0. Every fill and outline in this class uses the same mapping.
          opacity = (double)fillColor.getAlpha() / 255;
          sa.setInteriorOpacity(opacity);
        }

        if (borderColor != null)
        {
          sa.setDrawOutline(true);
          sa.setOutlineMaterial(new Material(borderColor));
          opacity = (double) borderColor.getAlpha() / 255;
          sa.setOutlineOpacity(opacity);
        }

        if (lineWidth != null)
        {
          sa.setOutlineWidth(lineWidth);
        }

        surfaceEllipse.setAttributes(sa);
        addRenderable(surfaceEllipse);
        idToArtifact.put(id, surfaceEllipse);
        artifactToId.put(surfaceEllipse, id);
      }
      else
      {
        // Non-surface ellipses are neither drawn nor mapped, so a later remove or update for this
        // id finds nothing.
        DebugOut("Non-SurfaceShape ellipse or circle artifacts are not yet supported.");
      }
    }

    else if (type.equals("artifact_polygon"))
    {
      Point3d center = (Point3d)hashtable.get("position");
      ArrayList<Point3d> points = (ArrayList<Point3d>)hashtable.get("shape_points");
      Color fillColor = (Color)hashtable.get("fill_color");
      Color borderColor = (Color)hashtable.get("line_color");
      Double lineWidth = (Double)hashtable.get("line_width");
      Boolean shapeFilled = (Boolean)hashtable.get("shape_filled");
      Boolean shapeClosed = (Boolean)hashtable.get("shape_closed");
      Boolean followsTerrain = (Boolean)hashtable.get("follows_terrain");

      Renderable renderable = null;

      // A missing position leaves the centre at the origin, so shape_points are then read as
      // absolute coordinates.
      if (center == null)
      {
        center = new Point3d();
      }

      if (shapeFilled == null)
      {
        shapeFilled = Boolean.FALSE;
      }

      if (shapeClosed == null)
      {
        shapeClosed = Boolean.FALSE;
      }

      if (followsTerrain == null)
      {
        followsTerrain = Boolean.FALSE;
      }

      // Surface shapes use only latitude and longitude, so z is dropped from both position and
      // points. Example: position (x 10, y 20) with point (x 0.5, y -0.25) gives latitude 19.75
      // and longitude 10.5. shape_points must be present.
      if (bSurfaceShape)
      {
        ArrayList<LatLon> positions = new ArrayList<LatLon>();
        for (Point3d point : points)
        {
          LatLon latLon = LatLon.fromDegrees(point.y + center.y, point.x + center.x);
          positions.add(latLon);
        }

        // An open surface polygon is drawn as a line on the ground, so fill settings are ignored
        // and the outline is always on.
        if (!shapeClosed)
        {
          DebugOut("" + hashtable.get("id") + " - is an open surface polygon (a line segment on the ground)");
          SurfacePolyline surfacePolyline = new SurfacePolyline(positions);
          ShapeAttributes sa = new BasicShapeAttributes();
          sa.setDrawInterior(false);
          sa.setDrawOutline(true);
          if (borderColor != null)
          {
            sa.setOutlineMaterial(new Material(borderColor));
            double opacity = (double) borderColor.getAlpha() / 255;
            sa.setOutlineOpacity(opacity);
          }
          if (lineWidth != null) sa.setOutlineWidth(lineWidth);
          surfacePolyline.setAttributes(sa);
          renderable = surfacePolyline;
        }
        else
        {
          DebugOut("" + hashtable.get("id") + " - is a closed surface polygon (a polygon on the ground)");
          SurfacePolygon polygon = new SurfacePolygon(positions);
          ShapeAttributes sa = new BasicShapeAttributes();
          // Only shape_filled decides whether the interior draws: a fill colour without
          // shape_filled is stored but not shown, while a line colour turns the outline on.
          sa.setDrawInterior(shapeFilled);
          if (fillColor != null)
          {
            sa.setInteriorMaterial(new Material(fillColor));
            double opacity = (double) fillColor.getAlpha() / 255;
            sa.setInteriorOpacity(opacity);
          }
          if (borderColor != null)
          {
            sa.setDrawOutline(true);
            sa.setOutlineMaterial(new Material(borderColor));
            double opacity = (double) borderColor.getAlpha() / 255;
            sa.setOutlineOpacity(opacity);
          }

          if (lineWidth != null)
          {
            sa.setOutlineWidth(lineWidth);
          }

          polygon.setAttributes(sa);
          renderable = polygon;
        }
      }
      else
      {

        DebugOut(""+hashtable.get("id") + " - is a" + (shapeClosed ? " closed" : "n open") + ( followsTerrain ? " terrain following" : "") + " polygon");

        ArrayList<Position> positions = new ArrayList<Position>();
        for (Point3d point : points)
        {
          // Each vertex keeps its height: point (0.5, -0.25, 10) around position (10, 20, 100)
          // becomes latitude 19.75, longitude 10.5 and 110 m.
          positions.add(Position.fromDegrees(point.y + center.y, point.x + center.x, point.z+center.z));
        }
        if (!shapeClosed)
        {
          Polyline polyline = new Polyline(positions);
          polyline.setFollowTerrain(followsTerrain);
          polyline.setClosed(shapeClosed);
          polyline.setFilled(shapeFilled);
          // Segments follow great circles on the round globe, and any other world type uses LINEAR
          // segments.
          polyline.setPathType( worldConfiguration.worldType == VisualizerConfiguration.WorldType.GLOBE ?
                                Polyline.GREAT_CIRCLE : Polyline.LINEAR);
          if (borderColor != null) polyline.setColor(borderColor);
          if (lineWidth != null) polyline.setLineWidth(lineWidth);
          renderable = polyline;
        }
        else
        {
          DebugOut("" + hashtable.get("id") + " - is a closed polygon");
          // Closed non-surface polygons use the Polygon shape with ShapeAttributes, while the open
          // case sets its colour and width directly on a Polyline.
          Polygon polygon = new Polygon(positions);
          ShapeAttributes sa = new BasicShapeAttributes();
          sa.setDrawInterior(shapeFilled);
          if( fillColor != null )
          { sa.setInteriorMaterial(new Material(fillColor));
            double opacity = (double) fillColor.getAlpha() / 255;
            sa.setInteriorOpacity(opacity);
          }
          if (borderColor != null)
          {
            sa.setDrawOutline(true);
            sa.setOutlineMaterial(new Material(borderColor));
            double opacity = (double) borderColor.getAlpha() / 255;
            sa.setOutlineOpacity(opacity);
          }
          if (lineWidth != null)
          {
            sa.setOutlineWidth(lineWidth);
          }

          polygon.setAttributes(sa);
          renderable = polygon;
        }
      }

      if (renderable != null)
      {
        addRenderable(renderable);
        idToArtifact.put(id, renderable);
        artifactToId.put(renderable, id);
      }
    }

    else if (type.equals("artifact_path"))
    {
      // position and shape_points are both required here, with no origin default as for polygons,
      // and only line_color is applied.
      Point3d center = (Point3d)hashtable.get("position");
      ArrayList<Point3d> points = (ArrayList<Point3d>)hashtable.get("shape_points");
      Color borderColor = (Color)hashtable.get("line_color");

      ArrayList<Position> positions = new ArrayList<Position>();
      for (Point3d point : points)
      {
        positions.add(Position.fromDegrees(point.y + center.y, point.x + center.x, point.z+center.z));
      }
      Path path = new Path(positions);
      ShapeAttributes sa = new BasicShapeAttributes();
      if (borderColor != null)
      {
        sa.setDrawOutline(true);
        sa.setOutlineMaterial(new Material(borderColor));
        double opacity = (double) borderColor.getAlpha() / 255;
        sa.setOutlineOpacity(opacity);
      }
      path.setAttributes(sa);
      // Heights are relative to the ground, so each summed z is metres above the terrain under
      // that vertex.
      path.setAltitudeMode(WorldWind.RELATIVE_TO_GROUND);
      if (path != null)
      {
        addRenderable(path);
        idToArtifact.put(id, path);
        artifactToId.put(path, id);
      }
    }

    else if (type.equals("artifact_extruded_polygon")){

      // shape_filled must be present because it is unboxed for setDrawInterior, and height must be
      // present because every vertex position uses it.
      Point3d center = (Point3d) hashtable.get("position");
      ArrayList<Point3d> points = (ArrayList<Point3d>)hashtable.get("shape_points");
      Color fillColor = (Color)hashtable.get("fill_color");
      Color borderColor = (Color)hashtable.get("line_color");
      Double lineWidth = (Double)hashtable.get("line_width");
      Boolean shapeFilled = (Boolean)hashtable.get("shape_filled");
      Boolean shapeClosed = (Boolean)hashtable.get("shape_closed");
      Boolean followsTerrain = (Boolean)hashtable.get("follows_terrain");
      Double height = (Double)hashtable.get("height");

      ShapeAttributes sa = new BasicShapeAttributes();

      sa.setDrawInterior(shapeFilled);
      if( fillColor != null )
      { sa.setInteriorMaterial(new Material(fillColor));
        double opacity = (double) fillColor.getAlpha() / 255;
        sa.setInteriorOpacity(opacity);
      }
      if (borderColor != null)
      {
        sa.setDrawOutline(true);
        sa.setOutlineMaterial(new Material(borderColor));
        double opacity = (double) borderColor.getAlpha() / 255;
        sa.setOutlineOpacity(opacity);
      }
      if (lineWidth != null)
      {
        sa.setOutlineWidth(lineWidth);
      }

      ArrayList<Position> positions = new ArrayList<Position>();

      for (Point3d point : points)
      {
        // Every vertex gets the same height from the height key and the z values are not used, so
        // the top of the prism sits at one level above the ground.
        Position position = new Position(LatLon.fromDegrees(point.y + center.y, point.x + center.x), height);
        positions.add(position);
      }
      ExtrudedPolygon polygon = new ExtrudedPolygon(positions);
      polygon.setAttributes(sa);
      polygon.setAltitudeMode(WorldWind.RELATIVE_TO_GROUND);
      // One attributes object serves both cap and sides, so changing it later affects both.
      polygon.setSideAttributes(sa);
      Renderable renderable = polygon;

      if (renderable != null)
      {
        addRenderable(renderable);
        idToArtifact.put(id, renderable);
        artifactToId.put(renderable, id);
      }

    }
    else if(type.equals("artifact_extruded_cylinder")){

      // Requires position, height, radius and shape_filled; only the fill colour is applied to the
      // cylinder.
      Point3d center = (Point3d) hashtable.get("position");
      Color fillColor = (Color)hashtable.get("fill_color");
      Color borderColor = (Color)hashtable.get("line_color");
      Double lineWidth = (Double)hashtable.get("line_width");
      Boolean shapeFilled = (Boolean)hashtable.get("shape_filled");
      Boolean followsTerrain = (Boolean)hashtable.get("follows_terrain");
      Double height = (Double)hashtable.get("height");
      Double radius = (Double)hashtable.get("radius");

      ShapeAttributes sa = new BasicShapeAttributes();

      sa.setDrawInterior(shapeFilled);
      if( fillColor != null )
      { sa.setInteriorMaterial(new Material(fillColor));
        double opacity = (double) fillColor.getAlpha() / 255;
        sa.setInteriorOpacity(opacity);
      }

      // center.z becomes the shape's altitude above the ground, because the altitude mode is
      // relative to ground.
      Position position = new Position(LatLon.fromDegrees(center.y, center.x), center.z);
      Cylinder cylinder = new Cylinder(position, height, radius);

      cylinder.setAltitudeMode(WorldWind.RELATIVE_TO_GROUND);

      cylinder.setAttributes(sa);

      cylinder.setVisible(true);

      Renderable renderable = cylinder;

      if (renderable != null)
      {
        addRenderable(renderable);
        idToArtifact.put(id, renderable);
        artifactToId.put(renderable, id);
      }
    }
    else if(type.equals("artifact_cone")) {

      Point3d center = (Point3d) hashtable.get("position");
      Color fillColor = (Color)hashtable.get("fill_color");
      Color borderColor = (Color)hashtable.get("line_color");
      Double lineWidth = (Double)hashtable.get("line_width");
      Boolean shapeFilled = (Boolean)hashtable.get("shape_filled");
      Boolean followsTerrain = (Boolean)hashtable.get("follows_terrain");
      Double height = (Double)hashtable.get("height");
      Double radius = (Double)hashtable.get("radius");
      Orientation orientation = (Orientation)hashtable.get("orientation");

      ShapeAttributes sa = new BasicShapeAttributes();

      sa.setDrawInterior(shapeFilled);
      if( fillColor != null )
      { sa.setInteriorMaterial(new Material(fillColor));
        double opacity = (double) fillColor.getAlpha() / 255;
        sa.setInteriorOpacity(opacity);
      }

      Position position = new Position(LatLon.fromDegrees(center.y, center.x), center.z);
      // The Cone constructor takes north-south radius, vertical radius and east-west radius, so
      // radius gives a circular base and height is the vertical radius. Yaw, pitch and roll become
      // heading, tilt and roll in degrees, so orientation must be present.
      Cone cone = new Cone(position, radius, height, radius,  Angle.fromDegrees(orientation.yaw), Angle.fromDegrees(orientation.pitch), Angle.fromDegrees(orientation.roll) );

      cone.setAltitudeMode(WorldWind.RELATIVE_TO_GROUND);

      cone.setAttributes(sa);

      Renderable renderable = cone;

      if (renderable != null)
      {
        addRenderable(renderable);
        idToArtifact.put(id, renderable);
        artifactToId.put(renderable, id);
      }
    }
    else if(type.equals("artifact_wedge")){

      Point3d center = (Point3d) hashtable.get("position");
      Color fillColor = (Color)hashtable.get("fill_color");
      Color borderColor = (Color)hashtable.get("line_color");
      Double lineWidth = (Double)hashtable.get("line_width");
      Boolean shapeFilled = (Boolean)hashtable.get("shape_filled");
      Boolean followsTerrain = (Boolean)hashtable.get("follows_terrain");
      Double height = (Double)hashtable.get("height");
      Double radius = (Double)hashtable.get("radius");
      Double angle = (Double)hashtable.get("angle");
      Orientation orientation = (Orientation)hashtable.get("orientation");

      ShapeAttributes sa = new BasicShapeAttributes();

      sa.setDrawInterior(shapeFilled);
      if( fillColor != null )
      { sa.setInteriorMaterial(new Material(fillColor));
        double opacity = (double) fillColor.getAlpha() / 255;
        sa.setInteriorOpacity(opacity);
      }
      if (borderColor != null)
      {
        sa.setDrawOutline(true);
        sa.setOutlineMaterial(new Material(borderColor));
        double opacity = (double) borderColor.getAlpha() / 255;
        sa.setOutlineOpacity(opacity);
      }
      if (lineWidth != null)
      {
        sa.setOutlineWidth(lineWidth);
      }

      Position position = new Position(LatLon.fromDegrees(center.y, center.x), center.z);
      // angle sets the wedge's opening in degrees; as with the cone, radius fills both horizontal
      // radii and height the vertical one, and orientation and angle must be present.
      Wedge wedge = new Wedge(position, Angle.fromDegrees(angle), radius, height, radius, Angle.fromDegrees(orientation.yaw), Angle.fromDegrees(orientation.pitch), Angle.fromDegrees(orientation.roll));
      wedge.setAltitudeMode(WorldWind.RELATIVE_TO_GROUND);
      wedge.setAttributes(sa);
      Renderable renderable = wedge;

      if (renderable != null)
      {
        addRenderable(renderable);
        idToArtifact.put(id, renderable);
        artifactToId.put(renderable, id);
      }

    }

    else if (type.equals("artifact_icon"))
    {
      Point3d center = (Point3d)hashtable.get("position");
      Double scale = (Double)hashtable.get("scale");
      // Scale defaults to 1.0, the image's own pixel size.
      if (scale == null)
      {
        scale = new Double(1.0);
      }

      Object imgSrc = hashtable.get("file_data");

      // Surface icons are only logged, so they are neither drawn nor mapped.
      if (bSurfaceShape)
      {
        DebugOut("SurfaceShape icon artifacts are not yet supported.");
      }
      else
      {
        BufferedImage bi = null;
        if (imgSrc instanceof BufferedImage)
        {
          bi = (BufferedImage) imgSrc;
        }
        else if (imgSrc instanceof String)
        {
          // A String is first read as a path as written. Only when that throws is it retried under
          // PATH_TO_IMAGE_LIBRARY (when there is one), and on success the table is rewritten to hold the full path so
          // later greyout reloads can find the file.
          try {
            // ImageIO.read throws when the file cannot be opened, which starts the library retry.
            // If the file opens but no reader recognises it, read returns null without throwing,
            // so no retry happens.
            bi = ImageIO.read(new File((String) imgSrc));
          } catch (Throwable t)
          {
            try
            {
              String filename = new File(worldConfiguration.PATH_TO_IMAGE_LIBRARY, (String) imgSrc).getPath();
              bi = ImageIO.read(new File(filename));
              hashtable.put("file_data", filename);

            } catch (Exception e)
            {
              System.err.println("Cannot find file: " + imgSrc);
              System.err.println("Cannot find file: " + new File(worldConfiguration.PATH_TO_IMAGE_LIBRARY, (String) imgSrc));
              // The stack trace printed is the one from the first read, not from the retry.
              t.printStackTrace();
            }
          }
        }

        else if (imgSrc instanceof byte[])
          try
          {
            // byte[] data is decoded through ImageTools; an unsupported format leaves the image
            // null, so no icon is added.
            bi = us.quadenia.visualizer.util.ImageTools.getBufferedImageFromBytes((byte[])imgSrc);
          } catch (UnsupportedFormatException ex)
          {
            ex.printStackTrace();
          }

        // With no image nothing is drawn or mapped, so the id stays unknown to remove and update.
        if (bi == null)
        {
          DebugOut("Only Image Files and BufferedIamges are usable as ICONS");
        }
        else
        {
          // The icon size is the image size times scale, rounded: a 64 by 32 image at scale 1.5
          // becomes 96 by 48 pixels, and at 0.3 it becomes 19 by 10.
          Dimension scaledDimension = new Dimension((int)java.lang.Math.round(bi.getWidth() * scale), (int)java.lang.Math.round(bi.getHeight() * scale));
          WWIcon wwIcon = new UserFacingIcon(bi, Position.fromDegrees(center.y, center.x, center.z));
          wwIcon.setSize(scaledDimension);
          addIcon(wwIcon);

          idToArtifact.put(id, wwIcon);
          artifactToId.put(wwIcon, id);
        }
      }
    }
    else if( type.equals( "artifact_tracks" ) ){
      // addTracks does its own id mapping for the group.
      addTracks(hashtable);
    }
    else if (type.equals("artifact_model3d"))
    {
      // Without a String file_data the entry is skipped entirely; position defaults to the origin
      // and scale to 1.0, and orientation is applied only when present.
      String file = (String) hashtable.get("file_data");
      if (file != null)
      {
        Point3d center = (Point3d) hashtable.get("position");
        Double scale = (Double) hashtable.get("scale");
        Orientation orientation = (Orientation) hashtable.get("orientation");

        if (center == null)
        {
          center = new Point3d();
        }
        if (scale == null)
        {
          scale = new Double(1.0);
        }

        WW3DModel wwModel = new WW3DModel(file, Position.fromDegrees(center.y, center.x, center.z ), scale);
        if (orientation != null) {
          wwModel.setYaw(orientation.yaw);
          wwModel.setPitch(orientation.pitch);
          wwModel.setRoll(orientation.roll);
        }

        addRenderable(wwModel);
        idToArtifact.put(id, wwModel);
        artifactToId.put(wwModel, id);
      }
    }
    else if (type.equals("artifact_textBox"))
    {
      // position is a screen pixel Point here, not a geographic Point3d: the top-left corner of the
      // box, with y counted down from the top of the window. width, height, font_type and
      // font_size must all be present because they are unboxed to int.
      Point origin = (Point) hashtable.get("position");
      Color backgroundColor = (Color) hashtable.get("background_color");
      Color textColor = (Color) hashtable.get("foreground_color");
      Color borderColor = (Color) hashtable.get("line_color");
      String text = (String) hashtable.get("text");
      int width  = (Integer) hashtable.get("width");
      int height = (Integer) hashtable.get("height");
      String font = (String) hashtable.get("font");
      // font_type is passed as the Font style, so it takes java.awt.Font constants such as
      // Font.PLAIN or Font.BOLD.
      int fontStyle = (Integer) hashtable.get("font_type");
      int fontSize = (Integer) hashtable.get("font_size");

      Dimension dimension = new Dimension(width, height);
      // World Wind counts screen y up from the bottom and draws the box upwards from its point.
      ScreenAnnotation textBox = new ScreenAnnotation(text, origin)
      {
        // Example: with a viewport 600 high, position y 50 and a box 100 high, this returns y 600
        // − 50 − 100 = 450, the bottom edge of a box whose top is 50 pixels below the top of the
        // window.
        protected Point getScreenPoint(DrawContext dc)
        {
          Point p = getScreenPoint();
          return new Point(p.x, dc.getView().getViewport().height - p.y - getAttributes().getSize().height);
        }
      };
      AnnotationAttributes aa = new AnnotationAttributes();

      aa.setBackgroundColor(backgroundColor);
      aa.setTextColor(textColor);
      aa.setFrameShape(AVKey.SHAPE_RECTANGLE);
      aa.setCornerRadius(10);
      aa.setBorderColor(borderColor);
      // SIZE_FIXED keeps the box at the given dimension instead of resizing it to fit the text.
      aa.setAdjustWidthToText(AVKey.SIZE_FIXED);
      aa.setLeader(AVKey.SHAPE_NONE);
      aa.setSize(dimension);
      // The offset is half the width, so the given point lands at the bottom left of the box.
      aa.setDrawOffset(new Point(dimension.width / 2, 0));
      aa.setTextAlign(AVKey.CENTER);
      aa.setFont(new Font(font, fontStyle, fontSize));


      textBox.setAttributes(aa);
      // Text boxes share polygonLayer with the shapes, so they can be picked and reported by id
      // like any other artifact.
      addRenderable(textBox);
      idToArtifact.put(id, textBox);
      artifactToId.put(textBox, id);
    }
    else if (type.equals("artifact_layer")){

      // The supplied layer is added whole to the layer stack and mapped by id, so removeArtifact
      // takes it out again.
      Layer shapeLayer = (Layer) hashtable.get("layer_data");
      insertBeforeCompass(shapeLayer);

      idToArtifact.put(id, shapeLayer);
      artifactToId.put(shapeLayer, id);

    }
    else
    {
      DebugOut("node type " + type + " not supported yet");

    }
  }

  /**
   * Draws each Track as a fixed 5 m green ellipse with a yellow outline of width 2, turned by the
   * track's yaw. Every ellipse goes into polygonLayer and into one MultiShapeArtifact, and only
   * that group is mapped to id. tracks must be present, and each track needs a position and an
   * orientation.
   */
  private void addTracks(Hashtable hashtable)
  {
    String id = (String) hashtable.get("id");

    ArrayList<Track> trackList = (ArrayList<Track>) hashtable.get("tracks");
    MultiShapeArtifact multiShapeArtifact = new MultiShapeArtifact(id);

    for( int i=0 ; i< trackList.size(); i++)
    {
      Track track = trackList.get(i);

      // Only the latitude and longitude of the track position are used, since surface ellipses lie
      // on the ground.
      Point3d center = track.position;
      Double radiusX = 5.0d;
      Double radiusY = 5.0d;
      Orientation orientation = track.orientation;
      Color fillColor = Color.green;
      Color borderColor = Color.yellow;
      Double lineWidth = 2.0;

      SurfaceEllipse surfaceEllipse = new SurfaceEllipse(LatLon.fromDegrees(center.y, center.x),
        radiusX, radiusY,
        Angle.fromDegrees(orientation.yaw));

      ShapeAttributes sa = new BasicShapeAttributes();
      double opacity;

      if (fillColor != null)
      {
        sa.setDrawInterior(true);
        sa.setInteriorMaterial(new Material(fillColor));
        opacity = (double)fillColor.getAlpha() / 255;
        sa.setInteriorOpacity(opacity);
      }

      if (borderColor != null)
      {
        sa.setDrawOutline(true);
        sa.setOutlineMaterial(new Material(borderColor));
        opacity = (double) borderColor.getAlpha() / 255;
        sa.setOutlineOpacity(opacity);
      }

      if (lineWidth != null)
      {
        sa.setOutlineWidth(lineWidth);
      }

      surfaceEllipse.setAttributes(sa);
      addRenderable(surfaceEllipse);
      multiShapeArtifact.add(surfaceEllipse);
    }
    idToArtifact.put( id, multiShapeArtifact );
    artifactToId.put( multiShapeArtifact, id );
  }

  /**
   * Public entry for a single artifact; redraws once afterwards when AUTOMATIC_REDRAW is set.
   */
  public void add(Hashtable hashtable)
  {
    addNoRedraw(hashtable);
    if (AUTOMATIC_REDRAW)
    {
      wwCanvas.redraw();
    }
  }

  /**
   * Removes whatever the id maps to and then builds the entry again, so the artifact type may
   * change between calls; an unknown id just results in a plain add.
   */
  public void replaceNoRedraw(Hashtable hashtable)
  {
    removeNoRedraw((String) (hashtable.get("id")));
    addNoRedraw(hashtable);
  }

  public void replace(Hashtable hashtable)
  {
    replaceNoRedraw(hashtable);
    if (AUTOMATIC_REDRAW)
    {
      wwCanvas.redraw();
    }
  }

  /**
   * Changes one attribute of an existing artifact without rebuilding it, and ignores unknown ids.
   * The branch is chosen by the drawn object's class. Polygon, ExtrudedPolygon, Cylinder, Cone,
   * Wedge and Layer have no branch and only reach DebugOut. An attribute name that a branch does
   * not list leaves the object unchanged.
   */
  public void updateAttributeNoRedraw(String id, String attribute, Object value)
  {
    Object obj = idToArtifact.get(id);
    if (obj == null) return;

    if (obj instanceof SurfaceEllipse)
    {
      SurfaceEllipse surfaceEllipse = (SurfaceEllipse)obj;
      // Removing the shape here and adding it back at the end moves it to the end of polygonLayer,
      // so an updated shape draws over shapes added before it.
      removeRenderable(surfaceEllipse);
      // The attributes object is changed in place and then set back on the ellipse.
      ShapeAttributes sa = surfaceEllipse.getAttributes();

      if (attribute.equals("position") && value instanceof Point3d)
      {
        Point3d center = (Point3d)value;
        // Only the centre moves; the radii and heading stay as they were.
        surfaceEllipse.setCenter(LatLon.fromDegrees(center.y, center.x));
      }
      else if (attribute.equals("fill_color") && value instanceof Color)
      {
        Color fillColor = (Color)value;
        sa.setDrawInterior(true);
        sa.setInteriorMaterial(new Material(fillColor));
        double opacity = (double)fillColor.getAlpha() / 255;
        sa.setInteriorOpacity(opacity);
      }
      else if (attribute.equals("line_color") && value instanceof Color)
      {
        Color borderColor = (Color)value;
        sa.setDrawOutline(true);
        sa.setOutlineMaterial(new Material(borderColor));
        double opacity = (double)borderColor.getAlpha() / 255;
        sa.setOutlineOpacity(opacity);
      }
      else if (attribute.equals("line_width") && value instanceof Double)
      {
        sa.setOutlineWidth((Double)value);
      }

      // to update Surface Shape entities.
      surfaceEllipse.setAttributes(sa);
      addRenderable(surfaceEllipse);
    }
    else if (obj instanceof SurfacePolyline)
    {
      SurfacePolyline surfacePolyline = (SurfacePolyline)obj;
      removeRenderable(surfacePolyline);
      ShapeAttributes sa = surfacePolyline.getAttributes();

      if (attribute.equals("position") && value instanceof Point3d)
      {
        Point3d center = (Point3d)value;
        // The new position is combined with the shape_points stored in the data model, so those
        // must be present there. Example: stored point (x 1, y 0) with new position (x 5, y 6)
        // gives latitude 6 and longitude 6.
        ArrayList<Point3d> points = (ArrayList<Point3d>)dataModel.get(id).get("shape_points");
        ArrayList<LatLon> positions = new ArrayList<LatLon>();
        for (Point3d p3d : points)
        {
          positions.add(LatLon.fromDegrees(p3d.y + center.y, p3d.x + center.x));
        }
        surfacePolyline.setLocations(positions);
      }
      else if (attribute.equals("shape_points") && value instanceof ArrayList)
      {
        // The new points are offset by the position stored in the data model, which must be
        // non-null here; this path has no origin default.
        Point3d center = (Point3d)dataModel.get(id).get("position");
        ArrayList<Point3d> points = (ArrayList<Point3d>)value;
        ArrayList<LatLon> positions = new ArrayList<LatLon>();
        for (Point3d p3d : points)
        {
          positions.add(LatLon.fromDegrees(p3d.y + center.y, p3d.x + center.x));
        }
        surfacePolyline.setLocations(positions);
      }
      else if (attribute.equals("line_color") && value instanceof Color)
      {
        Color borderColor = (Color)value;
        sa.setDrawOutline(true);
        sa.setOutlineMaterial(new Material(borderColor));
        double opacity = (double)borderColor.getAlpha() / 255;
        sa.setOutlineOpacity(opacity);
      }
      else if (attribute.equals("line_width") && value instanceof Double)
      {
        sa.setOutlineWidth((Double)value);
      }

      // to update Surface Shape entities.
      surfacePolyline.setAttributes(sa);
      addRenderable(surfacePolyline);
    }

    else if (obj instanceof SurfacePolygon)
    {
      SurfacePolygon surfacePolygon = (SurfacePolygon)obj;
      removeRenderable(surfacePolygon);
      ShapeAttributes sa = surfacePolygon.getAttributes();

      if (attribute.equals("position") && value instanceof Point3d)
      {
        Point3d center = (Point3d)value;
        ArrayList<Point3d> points = (ArrayList<Point3d>)dataModel.get(id).get("shape_points");
        ArrayList<LatLon> positions = new ArrayList<LatLon>();
        for (Point3d p3d : points)
        {
          positions.add(LatLon.fromDegrees(p3d.y + center.y, p3d.x + center.x));
        }
        surfacePolygon.setLocations(positions);
      }
      else if (attribute.equals("shape_points") && value instanceof ArrayList)
      {
        Point3d center = (Point3d)dataModel.get(id).get("position");
        ArrayList<Point3d> points = (ArrayList<Point3d>)value;
        ArrayList<LatLon> positions = new ArrayList<LatLon>();
        for (Point3d p3d : points)
        {
          positions.add(LatLon.fromDegrees(p3d.y + center.y, p3d.x + center.x));
        }
        surfacePolygon.setLocations(positions);
      }
      else if (attribute.equals("fill_color") && value instanceof Color)
      {
        Color fillColor = (Color)value;
        sa.setDrawInterior(true);
        sa.setInteriorMaterial(new Material(fillColor));
        double opacity = (double)fillColor.getAlpha() / 255;
        sa.setInteriorOpacity(opacity);
      }
      else if (attribute.equals("line_color") && value instanceof Color)
      {
        Color borderColor = (Color)value;
        sa.setDrawOutline(true);
        sa.setOutlineMaterial(new Material(borderColor));
        double opacity = (double)borderColor.getAlpha() / 255;
        sa.setOutlineOpacity(opacity);
      }
      else if (attribute.equals("line_width") && value instanceof Double)
      {
        sa.setOutlineWidth((Double)value);
      }

      surfacePolygon.setAttributes(sa);
      addRenderable(surfacePolygon);
    }

    else if (obj instanceof Polyline)
    {
      Polyline polyline = (Polyline)obj;
      removeRenderable(polyline);

      if (attribute.equals("position") && value instanceof Point3d)
      {
        Point3d center = (Point3d)value;
        ArrayList<Point3d> points = (ArrayList<Point3d>)dataModel.get(id).get("shape_points");
        ArrayList<Position> positions = new ArrayList<Position>();
        for (Point3d p3d : points)
        {
          positions.add(Position.fromDegrees(p3d.y + center.y, p3d.x + center.x, p3d.z + center.z));
        }
        polyline.setPositions(positions);
      }
      else if (attribute.equals("shape_points") && value instanceof ArrayList)
      {
        Point3d center = (Point3d)dataModel.get(id).get("position");
        ArrayList<Point3d> points = (ArrayList<Point3d>)value;
        ArrayList<Position> positions = new ArrayList<Position>();
        for (Point3d p3d : points)
        {
          positions.add(Position.fromDegrees(p3d.y + center.y, p3d.x + center.x, p3d.z + center.z));
        }
        polyline.setPositions(positions);
      }
      else if (attribute.equals("shape_filled") && value instanceof Boolean)
      {
        // These flags act on the Polyline itself; setting shape_closed here does not turn the
        // artifact into a Polygon the way addNoRedraw chooses between the two.
        polyline.setFilled((Boolean)value);
      }
      else if (attribute.equals("shape_closed")   && value instanceof Boolean)
      {
        polyline.setClosed((Boolean)value);
      }
      else if (attribute.equals("follows_terrain")   && value instanceof Boolean)
      {
        polyline.setFollowTerrain((Boolean)value);
      }
      else if (attribute.equals("line_color") && value instanceof Color)
      {
        polyline.setColor( (Color)value );
      }
      else if (attribute.equals("line_width") && value instanceof Double)
      {
        polyline.setLineWidth( (Double)value );
      }

      addRenderable(polyline);

    }

    else if (obj instanceof Path)
    {
      // Paths handle only position and shape_points; any other attribute leaves the path
      // unchanged.
      Path path = (Path)obj;
      removeRenderable(path);

      if (attribute.equals("position") && value instanceof Point3d)
      {
        Point3d center = (Point3d)value;
        ArrayList<Point3d> points = (ArrayList<Point3d>)dataModel.get(id).get("shape_points");
        ArrayList<Position> positions = new ArrayList<Position>();
        for (Point3d p3d : points)
        {
          positions.add(Position.fromDegrees(p3d.y + center.y, p3d.x + center.x, p3d.z + center.z));
        }
        path.setPositions(positions);
      }
      else if (attribute.equals("shape_points") && value instanceof ArrayList)
      {
        Point3d center = (Point3d)dataModel.get(id).get("position");
        ArrayList<Point3d> points = (ArrayList<Point3d>)value;
        ArrayList<Position> positions = new ArrayList<Position>();
        for (Point3d p3d : points)
        {
          positions.add(Position.fromDegrees(p3d.y + center.y, p3d.x + center.x, p3d.z + center.z));
        }
        path.setPositions(positions);
      }
      addRenderable(path);
    }
    else if (obj instanceof WWIcon)
    {
      // just remove and re-update to make sure positions are fully updated.
      Hashtable hashtable = dataModel.get(id);
      WWIcon wwIcon = (WWIcon)obj;

      removeIcon(wwIcon);


      // The entry from the data model is fetched above so that a path found under the image
      // library can be written back to its file_data, as addNoRedraw does. A new image keeps the
      // icon's current size, the one set from scale at creation.
      if (attribute.equals("file_data"))
      {
        BufferedImage bi = null;
        if (value instanceof BufferedImage)
        {
          bi = (BufferedImage) value;
        }
        else if (value instanceof String)
        {
          // load the image
          try {
            bi = ImageIO.read(new File((String) value));
          } catch (Throwable t)
          {
            try
            {
              String filename = new File(worldConfiguration.PATH_TO_IMAGE_LIBRARY, (String) value).getPath();
              bi = ImageIO.read(new File(filename));
              hashtable.put("file_data", filename);
            } catch (Exception e)
            {
              System.err.println("Cannot find file: " + value);
              System.err.println("Cannot find file: " + new File(worldConfiguration.PATH_TO_IMAGE_LIBRARY, (String) value));
              t.printStackTrace();
            }
          }
        }
        else if (value instanceof byte[]) {
          try
          {
            bi = us.quadenia.visualizer.util.ImageTools.getBufferedImageFromBytes( (byte[])value );
          } catch (Throwable t)
          {
            t.printStackTrace();
          }
        }
        if (bi == null)
        {
          DebugOut("wrong format fo icon: " + (value == null ? null : value.getClass()));
        }
        else
        {
          wwIcon.setImageSource(bi);
        }
      }
      else if (attribute.equals("position") && value instanceof Point3d)
      {
        Point3d center = (Point3d)value;
        wwIcon.setPosition(Position.fromDegrees(center.y, center.x, center.z));
      }
      else if( attribute.equals( "greyout" ) )
      {
        // value must be a non-null Boolean because it is unboxed. The image is rebuilt from the
        // file_data stored in the data model, not from value: true gives a copy at 0.3
        // translucency and false gives an opaque copy.
        if ((Boolean) value)
        {
          float tanslucency = .3f;
          Object type = dataModel.getAttribute(id,"file_data");
          try
          {
            if(type instanceof String)
            {
              String filename = (String) dataModel.getAttribute(id, "file_data");
              BufferedImage tanslucentImage = ImageTools.createTranslucentImage(filename, tanslucency);
              wwIcon.setImageSource(tanslucentImage);
            }
            else if(type instanceof BufferedImage)
            {
              BufferedImage bufferedImage = (BufferedImage) dataModel.getAttribute(id, "file_data");
              BufferedImage tanslucentImage = ImageTools.createTranslucentImage(bufferedImage, tanslucency);
              wwIcon.setImageSource(tanslucentImage);
            }
            else if(type instanceof byte[])
            {
              byte[] image = (byte[]) dataModel.getAttribute(id, "file_data");
              // Stored byte arrays are decoded with JPEGCoder here, while addNoRedraw decodes them
              // through ImageTools.
              BufferedImage bufferedImage = JPEGCoder.decode(image);
              BufferedImage tanslucentImage = ImageTools.createTranslucentImage(bufferedImage, tanslucency);
              wwIcon.setImageSource(tanslucentImage);
            }
            else
            {
              System.out.println(type + " is not a supported format for grey out");
            }
          }
          catch(Exception e)
          {
            e.printStackTrace();
          }
        }
        else if (!(Boolean) value)
        {
          float tanslucency = 1.f;
          Object type = dataModel.getAttribute(id,"file_data");
          try
          {
            if(type instanceof String)
            {
              String filename = (String) dataModel.getAttribute(id, "file_data");
              BufferedImage opaqueImage = ImageTools.createOpaqueImage(filename);
              wwIcon.setImageSource(opaqueImage);
            }
            else if(type instanceof BufferedImage)
            {
              BufferedImage bufferedImage = (BufferedImage) dataModel.getAttribute(id, "file_data");
              BufferedImage opaqueImage = ImageTools.createOpaqueImage(bufferedImage);
              wwIcon.setImageSource(opaqueImage);
            }
            else if(type instanceof byte[])
            {
              byte[] image = (byte[]) dataModel.getAttribute(id, "file_data");
              BufferedImage bufferedImage = JPEGCoder.decode(image);
              BufferedImage opaqueImage = ImageTools.createOpaqueImage(bufferedImage);
              wwIcon.setImageSource(opaqueImage);
            }
            else
            {
              System.out.println(type + " is not a supported format for grey out");
            }
          }
          catch(Exception e)
          {
            e.printStackTrace();
          }
        }

      }
      else if (attribute.equals("scale") && value instanceof Double) // lower priority attributes listed at the bottom of the list.
      {
      }
      // The icon is added back even when nothing changed, which moves it to the end of the icon
      // layer's list.
      addIcon(wwIcon);
    }
    else if (obj instanceof WW3DModel)
    {
      // The model is changed where it is and stays in polygonLayer, unlike the shapes above, which
      // are taken out and added back.
      WW3DModel model = (WW3DModel)obj;

      if (attribute.equals("position") && value instanceof Point3d)
      {
        Point3d center = (Point3d)value;
        model.setPosition( Position.fromDegrees(center.y, center.x, center.z ) );
      }
      else if (attribute.equals("orientation") && value instanceof Orientation)
      {
        Orientation orientation = (Orientation)value;
        model.setYaw( orientation.yaw );
        model.setPitch( orientation.pitch );
        model.setRoll( orientation.roll );
      }
      else if (attribute.equals("file_data") && value instanceof String)
      {
    	  model.setModel( (String)value ); 
      }
      else if (attribute.equals("scale") && value instanceof Double) // lower priority attributes listed at the bottom of the list.
      {
    	  model.setSize( (Double)value ); 
      }
    }
    else if( obj instanceof MultiShapeArtifact)
    {
      // For a track group the attribute name is not checked: value is always taken as the new
      // track list.
      updateTracks( id, (ArrayList<Track>) value );
    }
    else if (obj instanceof ScreenAnnotation)
    {
      // Only the text can change; position, colours and size stay as they were built.
      if(attribute.equals("text"))
      {
        ScreenAnnotation screenAnnotation = (ScreenAnnotation) obj;
        screenAnnotation.setText((String) value);
      }
    }
    else
    {
      DebugOut("node type " + obj.getClass() + " not supported yet");
    }
  }

  /**
   * Removes every ellipse of the old group and builds a fresh group from the new tracks.
   */
  private void updateTracks(String id, ArrayList<Track> tracks)
  {
    // id must map to a MultiShapeArtifact. The new group is built in the same fixed style as
    // addTracks. The old group is dropped from artifactToId before both maps point at the new
    // group, so no stale reverse entry remains.
    MultiShapeArtifact multiShapeArtifact = (MultiShapeArtifact) idToArtifact.get( id );
    MultiShapeArtifact newMultiShapeArtifact = new MultiShapeArtifact(id);
    ArrayList<Renderable> shapes = multiShapeArtifact.getArtifacts();

    for( Renderable renderable : shapes )
    {
      removeRenderable( renderable );
    }

    for( int i= 0; i< tracks.size(); i++){
    Track track = tracks.get(i);

    Point3d center = track.position;
    Double radiusX = 5.0d;
    Double radiusY = 5.0d;
    Orientation orientation = track.orientation;
    Color fillColor = Color.green;
    Color borderColor = Color.yellow;
    Double lineWidth = 2.0;

    SurfaceEllipse surfaceEllipse = new SurfaceEllipse(LatLon.fromDegrees(center.y, center.x),
      radiusX, radiusY,
      Angle.fromDegrees(orientation.yaw));

    ShapeAttributes sa = new BasicShapeAttributes();
    double opacity;

    if (fillColor != null)
    {
      sa.setDrawInterior(true);
      sa.setInteriorMaterial(new Material(fillColor));
      opacity = (double) fillColor.getAlpha() / 255;
      sa.setInteriorOpacity(opacity);
    }

    if (borderColor != null)
    {
      sa.setDrawOutline(true);
      sa.setOutlineMaterial(new Material(borderColor));
      opacity = (double) borderColor.getAlpha() / 255;
      sa.setOutlineOpacity(opacity);
    }

    if (lineWidth != null)
    {
      sa.setOutlineWidth(lineWidth);
    }

    surfaceEllipse.setAttributes(sa);
    addRenderable(surfaceEllipse);
    newMultiShapeArtifact.add(surfaceEllipse);
  }
    artifactToId.remove( multiShapeArtifact );
    idToArtifact.put( id, newMultiShapeArtifact );
    artifactToId.put( newMultiShapeArtifact, id );

  }


  /**
   * Redraws once after the change when AUTOMATIC_REDRAW is set.
   */
  public void updateAttribute(String id, String attribute, Object value)
  {
    updateAttributeNoRedraw(id, attribute, value);
    if (AUTOMATIC_REDRAW)
    {
      wwCanvas.redraw();
    }
  }

  /**
   * Delegates to removeArtifact, which does its own conditional redraw.
   */
  public void removeNoRedraw(String id)
  {
    removeArtifact(id);
  }

  public void remove(String id)
  {
    removeNoRedraw(id);
    if (AUTOMATIC_REDRAW)
    {
      wwCanvas.redraw();
    }
  }

  public void removeAttribute(String id, String attribute)
  {

    //not yet implemented
  }

  /**
   * Casts a ray from the window point into the scene and returns x longitude, y latitude and z
   * elevation of the hit. Returns null for a null point, a missing view or globe, or a point that
   * misses the globe, such as empty sky.
   */
  public Point3d getWorldFromMouse(Point pt)
  {
    if (pt == null) return null;
    Point3d world = null;
    View view = this.wwCanvas.getView();
    Globe globe = this.wwCanvas.getModel().getGlobe();
    if (view != null && globe != null)
    {
      Position pos = view.computePositionFromScreenPoint(pt.x, pt.y);
      if (pos == null) return null;
      // Lat & Lon
      world = new Point3d(pos.getLongitude().getDegrees(), pos.getLatitude().getDegrees(), pos.getElevation());
      return world;
    }
    return null;
  }

  public double getViewPitch()
  {
    return this.wwCanvas.getView().getPitch().degrees;
  }

  public double getViewHeading()
  {
    return this.wwCanvas.getView().getHeading().degrees;
  }

  public void setViewPitch(double pitch)
  {
    this.wwCanvas.getView().setPitch(Angle.fromDegrees(pitch));
  }

  public void setViewHeading(double heading)
  {
    this.wwCanvas.getView().setHeading(Angle.fromDegrees(heading));
  }

  /**
   * Uses the current eye elevation as the viewing distance, which matches the distance to the
   * surface only when looking straight down.
   */
  public double getMetersPerPixel()
  {
    return this.wwCanvas.getView().computePixelSizeAtDistance(this.wwCanvas.getView().getCurrentEyePosition().elevation);
  }

  public double getViewAltitude()
  {
    // Eye elevation in metres, read from the current eye position, so it includes any animation in
    // progress.
    return this.wwCanvas.getView().getCurrentEyePosition().elevation;
  }

  /**
   * Gets a "snapshot" of the worldwind view (minus the user interface components)
   * @return A BufferedImage of the current view
   */
  public BufferedImage getSnapshot()
  {
    if(viewCap == null)
    {
      viewCap = new WWViewCapture(this);
    }
    return viewCap.getSnapshot();
  }

  /**
   * Needs exactly four corners, or it returns null and adds nothing; each Point2d has x as
   * longitude and y as latitude. The returned SurfaceImage is the handle to pass to
   * removeSurfaceImage and updateSurfaceImageLocation. It is not put in the id maps, and no redraw
   * happens.
   */
  public Object addSurfaceImage( String filename, Point2d[] corners )
  {
    if( corners.length != 4 ) return null;

    SurfaceImage si = new SurfaceImage( filename,  new ArrayList(
            Arrays.asList(new LatLon[] {
                    LatLon.fromDegrees(corners[0].y,corners[0].x),
                    LatLon.fromDegrees(corners[1].y,corners[1].x),
                    LatLon.fromDegrees(corners[2].y,corners[2].x),
                    LatLon.fromDegrees(corners[3].y,corners[3].x)
            } ) )
    )
    ;
    surfaceLayer.addRenderable( si );
    return si;
  }

  /**
   * Anything that is not a SurfaceImage is ignored, and no redraw happens.
   */
  public void removeSurfaceImage( Object si )
  {
    if( si instanceof SurfaceImage )
      surfaceLayer.removeRenderable( (SurfaceImage)si );
  }

  /**
   * corners must hold at least four points; only the first four are read, and no redraw happens.
   */
  public void updateSurfaceImageLocation( Object si, Point2d[] corners )
  {
    if( si instanceof SurfaceImage )
      ((SurfaceImage)si).setCorners( new ArrayList(
            Arrays.asList(new LatLon[] {
                    LatLon.fromDegrees(corners[0].y,corners[0].x),
                    LatLon.fromDegrees(corners[1].y,corners[1].x),
                    LatLon.fromDegrees(corners[2].y,corners[2].x),
                    LatLon.fromDegrees(corners[3].y,corners[3].x)
            } ) ));
  }

}
