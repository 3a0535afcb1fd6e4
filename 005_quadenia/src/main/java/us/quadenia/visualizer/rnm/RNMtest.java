/*
 * Runs a scripted tour of the visualizer around EWR. main opens the map window, adds a caption
 * box, resumes the Simulator and then calls each demo in turn on the main thread. Each demo
 * rewrites the caption through the inherited updateText, then adds or moves artifacts in the
 * shared data model or moves the view. It then sleeps so the steps are spaced out. Artifacts are
 * placed at EWR plus an offset in degrees of longitude and latitude and meters of altitude, built
 * from distances in feet. Subclassing VisualizerFactory lets the factory methods be called
 * unqualified.
 */
package us.quadenia.visualizer.rnm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.vecmath.Point3d;

import us.quadenia.visualizer.BasicVisualizerMouseListener;
import us.quadenia.visualizer.VisualizerConfiguration;
import us.quadenia.visualizer.VisualizerFactory;
import us.quadenia.visualizer.VisualizerPanel;
import us.quadenia.visualizer.animation.Simulator;
import us.quadenia.visualizer.model.Artifact;
import us.quadenia.visualizer.model.DataModel;
import us.quadenia.visualizer.model.Orientation;

public class RNMtest extends VisualizerFactory {
  private static Point3d newark = new Point3d(-74.1835, 40.6741, 6000);
  private static Point3d EWR    = new Point3d(-74.1796, 40.6750, 0);

  private static double FEETtoMETER = 0.3048;
  private static double FEETtoLAT   = 2.743249411847326E-6;
  
  protected static void demoChangeView(DataModel dataModel, VisualizerPanel visualizerPanel) throws Exception {
    RNMtest.updateText(dataModel,"This is an example of jumping to a location (Newark Airport)");

    // This is the same view as FlyableTest's main, newark with 120 and 60, followed by a 2 s
    // pause.
    visualizerPanel.changeView(newark, 120, 60);

    Thread.sleep(2000);
  }
  
  protected static void demoAddingTextBox(DataModel dataModel, Dimension dimension, String text) throws Exception {
    // The box sits at point (0,0) and spans the given width and a tenth of the given height, on a
    // black fill at half alpha; main passes the screen size, so a 1920x1080 screen gives a
    // 1920x108 box.
    Artifact textBox = createTextBox("textBox", new Point(0,0), new Color(0f,0f,0f,0.5f), Color.WHITE,
        Color.black,dimension.width,dimension.height/10,
        text
        ,"Arial",18,Font.TRUETYPE_FONT);
    dataModel.add(textBox);
    
    Thread.sleep(1000);
  }
  
  protected static void demoAddTrajectory(DataModel dataModel, VisualizerPanel visualizerPanel) throws Exception {
    Point3d position    = new Point3d(EWR);
    // The points use the offset form found elsewhere in this class, running from (0,0,0) to the
    // spot where the later demos place the icon and the 3D object; each z is feet turned into
    // meters, e.g. 1500 ft is 457.2 m.
    ArrayList<Point3d> points =  new ArrayList<Point3d>();
    points.add(new Point3d(0.0, 0.0, 0.0));
    points.add(new Point3d(0.0, -3800 * FEETtoLAT, 500 * FEETtoMETER));
    points.add(new Point3d(0.0, -7600 * FEETtoLAT, 1000 * FEETtoMETER));
    points.add(new Point3d(900 * FEETtoLAT, -9400 * FEETtoLAT, 1000 * FEETtoMETER));
    points.add(new Point3d(2700 * FEETtoLAT, -9400 * FEETtoLAT, 1000 * FEETtoMETER));
    points.add(new Point3d(3600 * FEETtoLAT, -7600 * FEETtoLAT, 1500 * FEETtoMETER));
    points.add(new Point3d(3600 * FEETtoLAT, 3800 * FEETtoLAT, 1500 * FEETtoMETER));
    
    RNMtest.updateText(dataModel, "Now we will add a trajectory");

    Artifact line = createLine("line", position,
        points, Color.yellow,
        4.0);
    line.put("line_color", Color.green);
    dataModel.add(line);
 
    Thread.sleep(1000);
  }
  
  protected static void demoAddingIcon(Simulator dataModel) throws Exception {
    RNMtest.updateText(dataModel,"This is an example of adding a forward facing icon");
    
    Thread.sleep(1000);
    
    Point3d position    = new Point3d(EWR);
    // The icon starts over the trajectory's last point, 3600/3800 ft out at 1500 ft.
    position.add(new Point3d(3600 * FEETtoLAT, 3800 * FEETtoLAT, 1500 * FEETtoMETER));
 
    //add the new icon
    dataModel.add(createIcon("plane",position, "./images/UAV.png", 0.5));

    ///// add animation for the new icon
    Thread.sleep(1000);
    updateText(dataModel,"and animating the icon");
    // s1 to s6 are absolute positions that retrace the trajectory's points from the sixth back to
    // the first, ending at EWR itself since s6 is a bare copy of it.
    Point3d s1    = new Point3d(EWR);
    s1.add(new Point3d(3600 * FEETtoLAT, -7600 * FEETtoLAT, 1500 * FEETtoMETER));
    Point3d s2    = new Point3d(EWR);
    s2.add(new Point3d(2700 * FEETtoLAT, -9400 * FEETtoLAT, 1000 * FEETtoMETER));
    Point3d s3    = new Point3d(EWR);
    s3.add(new Point3d(900 * FEETtoLAT, -9400 * FEETtoLAT, 1000 * FEETtoMETER));
    Point3d s4    = new Point3d(EWR);
    s4.add(new Point3d(0, -7600 * FEETtoLAT, 1000 * FEETtoMETER));
    Point3d s5    = new Point3d(EWR);
    s5.add(new Point3d(0, -3800 * FEETtoLAT, 500 * FEETtoMETER));
    Point3d s6    = new Point3d(EWR);
    
    ArrayList<Point3d> path =  new ArrayList<Point3d>();
    path.add(s1);
    path.add(s2);
    path.add(s3);
    path.add(s4);
    path.add(s5);
    path.add(s6);
    
    // This id must match the one given to createIcon above.
    dataModel.moveAlongPath("plane", path, 1500.0);
  }

  protected static void demoAdding3DObject(Simulator dataModel) throws Exception {
    RNMtest.updateText(dataModel, "This is an example of adding a 3D object");
    
    Point3d position    = new Point3d(EWR);
    // This is the same start point as the icon's, so both objects begin over the trajectory's end.
    position.add(new Point3d(3600 * FEETtoLAT, 3800 * FEETtoLAT, 1500 * FEETtoMETER));

    double scale = 200;
    Orientation orientation = new Orientation(220, 75.0, -90);
    
    // The "3D_Model_A" id is the key moveAlongPath uses below.
    Artifact modelA = VisualizerFactory.create3DModel("3D_Model_A", "DirObject.3ds", position, orientation, scale);
    dataModel.add(modelA);

    ///// add animation for the new 3D object
    Thread.sleep(2000);
    RNMtest.updateText(dataModel, "Now we animating the 3D object");
    // These are the same waypoints as in demoAddingIcon; only the id and the 1200.0 passed to
    // moveAlongPath differ.
    Point3d s1    = new Point3d(EWR);
    s1.add(new Point3d(3600 * FEETtoLAT, -7600 * FEETtoLAT, 1500 * FEETtoMETER));
    Point3d s2    = new Point3d(EWR);
    s2.add(new Point3d(2700 * FEETtoLAT, -9400 * FEETtoLAT, 1000 * FEETtoMETER));
    Point3d s3    = new Point3d(EWR);
    s3.add(new Point3d(900 * FEETtoLAT, -9400 * FEETtoLAT, 1000 * FEETtoMETER));
    Point3d s4    = new Point3d(EWR);
    s4.add(new Point3d(0, -7600 * FEETtoLAT, 1000 * FEETtoMETER));
    Point3d s5    = new Point3d(EWR);
    s5.add(new Point3d(0, -3800 * FEETtoLAT, 500 * FEETtoMETER));
    Point3d s6    = new Point3d(EWR);
    
    ArrayList<Point3d> path =  new ArrayList<Point3d>();
    path.add(s1);
    path.add(s2);
    path.add(s3);
    path.add(s4);
    path.add(s5);
    path.add(s6);
    
    dataModel.moveAlongPath("3D_Model_A", path, 1200.0);
    
    Thread.sleep(1000);
    
  }

  protected static void demoAddingSurfaceCircle(DataModel dataModel) throws Exception {
    RNMtest.updateText(dataModel, "This is an example of adding colored surface circles");
    
    Point3d position    = new Point3d(EWR);
    
    
    // Three rings share the EWR centre and are added largest first, at 4000, 2000 and 1000; each
    // fill uses its outline colour at alpha 50 of 255, about 20% opaque.
    dataModel.add(VisualizerFactory.createCircle("yellow", position, 4000, new Color(
        Color.yellow.getRed(), Color.yellow.getGreen(),
        Color.yellow.getBlue(), 50), Color.yellow, 2.0));

    dataModel.add(VisualizerFactory.createCircle("orange", position, 2000, new Color(
        Color.orange.getRed(), Color.orange.getGreen(),
        Color.orange.getBlue(), 50), Color.orange, 2.0));
    
    dataModel.add(VisualizerFactory.createCircle("red", position, 1000, new Color(
        Color.red.getRed(), Color.red.getGreen(),
        Color.red.getBlue(), 50), Color.red, 2.0));
  }

  protected static void demoFlyTo(DataModel dataModel, VisualizerPanel visualizerPanel) throws Exception {
    RNMtest.updateText(dataModel, "This is an example of panning the view");
    
    Thread.sleep(1000);
    
    // The target is above newark at 1.5 times its altitude, 9000; the 7 s sleep spaces this move
    // from the next demo.
    visualizerPanel.flyToView(new Point3d(newark.x, newark.y, newark.z * 1.5), 60, 50);
    Thread.sleep(7000);
  }

  protected static void demoFlyTo2(DataModel dataModel, VisualizerPanel visualizerPanel) throws Exception {
    RNMtest.updateText(dataModel, "This is an example of panning the view");
    
    Thread.sleep(1000);

    // This uses the same target as demoFlyTo, with 45 and 80 in place of 60 and 50.
    visualizerPanel.flyToView(new Point3d(newark.x, newark.y, newark.z * 1.5), 45, 80);
    Thread.sleep(7000);
  }

  
  public static void main(String[] args) {
    
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    VisualizerConfiguration vc = new VisualizerConfiguration();
    
    Simulator dataModel = new Simulator(false);

    VisualizerPanel vizPanel = VisualizerFactory.getVisualizer(vc, dataModel);
    
    vizPanel.setPreferredSize(new Dimension((int) (screenSize.width * 0.5), (int) (screenSize.height * 0.5)));
    vizPanel.addVisualizerMouseListener(new BasicVisualizerMouseListener());

    JFrame frame = new JFrame("WorldWind Demo");  
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);  
    frame.getContentPane().add(vizPanel, BorderLayout.CENTER);
    frame.pack();  
    frame.setResizable(true);
    frame.setVisible(true);

    try {
      // The 3 s wait comes before anything is added, and the Simulator is resumed only after the
      // caption box is in.
      Thread.sleep(3000);
      demoAddingTextBox(dataModel, screenSize,"This is an example WorldWind visualization");
      
      Thread.sleep(1000);
      dataModel.resume();
      
      // The demos run in this order on the main thread; an exception from any of them skips the
      // rest and is printed below.
      demoChangeView(dataModel, vizPanel);
      
      demoAddTrajectory(dataModel, vizPanel);

      demoAdding3DObject(dataModel);
      
      demoAddingIcon(dataModel);
      
      demoAddingSurfaceCircle(dataModel);
      
      demoFlyTo(dataModel, vizPanel);
    
      demoFlyTo2(dataModel, vizPanel);
      
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
}
