/*
 * Declares, without implementing any of it, what a concrete 2D or 3D view panel must offer: camera
 * position and heading/pitch control, access to its DataModel, mouse listener registration,
 * screen-to-world lookup, redraw control, snapshots and surface images.
 */
package us.quadenia.visualizer;

import java.awt.Point;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import us.quadenia.visualizer.model.DataModel;

/**
 * <code>VisualizerPanel</code> represents a 2D or 3D visualization widget and
 * the required methods to be interface with the <code>VisualizerFrame</code>.
 */
public abstract class VisualizerPanel extends JPanel {

    public abstract Point3d getPosition();

    public abstract void changeView(Point3d position);

    public abstract void flyToView(Point3d position);

    public abstract void changeView(Point3d position, double heading, double pitch);

    public abstract void flyToView(Point3d position, double heading, double pitch);

    public abstract DataModel getDataModel();

    public abstract void addVisualizerMouseListener(VisualizerMouseListener vml);

    /**
     * Unlike the VisualizerMouseListener methods, this takes a plain AWT MouseMotionListener and
     * has no matching remove method here.
     */
    public abstract void attachMouseMotionListener(MouseMotionListener mml);

    /**
     * Pass the same instance that was given to addVisualizerMouseListener.
     */
    public abstract void removeVisualizerMouseListener(VisualizerMouseListener vml);

    public abstract Point3d getWorldFromMouse(Point position);

    public abstract double getViewPitch();

    public abstract void setViewPitch(double degrees);

    public abstract double getViewHeading();

    public abstract void setViewHeading(double degrees);

    public abstract double getMetersPerPixel();

    public abstract double getViewAltitude();

    public abstract boolean isAnimating();

    public abstract void stopAnimating();

    public abstract void redraw();

    public abstract void setAutomaticRedraw(boolean autoRedraw);
    
    public abstract BufferedImage getSnapshot();
    
    /**
     * The returned Object is an opaque handle; keep it, because removeSurfaceImage and
     * updateSurfaceImageLocation take that handle rather than the image path.
     */
    public abstract Object addSurfaceImage(String imgPath, Point2d[] corners);
    
    public abstract void removeSurfaceImage(Object aaf);
    
    public abstract void updateSurfaceImageLocation(Object aaf, Point2d[] corners);
}
