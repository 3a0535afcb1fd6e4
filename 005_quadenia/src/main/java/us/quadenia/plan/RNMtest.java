/*
 * Runs a 3D grid path-planning demo on a map visualizer: it opens a window, moves the camera to
 * the newark point, marks two walls of grid cells, plans a route with PathFinder3D, and draws the
 * obstacles, the search-area outline and the route as icons. The Dstar branch is switched off by a
 * constant. Grid states become geographic positions through one mapping centred on EWR, shared by
 * demoAddSearchGrid, demoDrawStates and createPlannerPoint. Each icon gets a name from the shared
 * PATHID counter and a prefix taken from its image name, so a later replan can remove only the
 * path icons. After the first search, a second window reads a new start as "x y z", then replans
 * and redraws on each Go. The other demo methods add text, lines, icons, models, circles and
 * camera moves to the same data model.
 */
package us.quadenia.plan;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.vecmath.Point3d;

import us.quadenia.plan.astar.PathFinder3D;
import us.quadenia.plan.dstar.Dstar;
import us.quadenia.visualizer.BasicVisualizerMouseListener;
import us.quadenia.visualizer.VisualizerConfiguration;
import us.quadenia.visualizer.VisualizerFactory;
import us.quadenia.visualizer.VisualizerPanel;
import us.quadenia.visualizer.animation.Simulator;
import us.quadenia.visualizer.model.Artifact;
import us.quadenia.visualizer.model.DataModel;
import us.quadenia.visualizer.model.Orientation;
import us.quadenia.world.State;

/**
 * Holds only static fields and methods. main drives the demo, and the helpers share the position
 * constants and the PATHID counter below.
 */
public class RNMtest extends VisualizerFactory {


   /**
    * Camera target for demoChangeView and the fly-to demos. Its z of 6000 is scaled to 9000 by the
    * fly-to calls.
    */
   private static Point3d newark = new Point3d(-74.1835, 40.6741, 6000.0);
   /**
    * Origin of every grid mapping and every trajectory offset. Its z is 0, so grid heights become
    * the altitude in meters directly.
    */
   private static Point3d EWR = new Point3d(-74.1796, 40.6750, 0.0);

   /**
    * Converts feet offsets to meters for altitude only. For example, one 500 ft grid layer becomes
    * 152.4 m.
    */
   private static double FEETtoMETER = 0.3048;
   /**
    * Multiplies feet offsets into degree offsets. The same factor is applied to both the x and the
    * y components of a position.
    */
   private static double FEETtoLAT = 0.0000027432494118473264406549183376763;

   /**
    * Cells per horizontal axis. At 1000 ft per cell the grid spans 200,000 ft, half on each side
    * of EWR.
    */
   private static int GRIDSIZE = 200;
   /**
    * Incremented after every icon and never reset, so icon ids stay unique across all drawing
    * calls, including redraws from the Go button.
    */
   private static int PATHID = 0;


   protected static void demoChangeView(DataModel dataModel, VisualizerPanel visualizerPanel) throws Exception {
      // Jumps straight to the view with no animation, then pauses 2 s before the next demo step.
      visualizerPanel.changeView(newark, 120, 60);     // zoom in on Newark
      Thread.sleep(2000);
   }


   protected static void demoAddingTextBox(DataModel dataModel, Dimension dimension, String text) throws Exception {
      // The box spans the full width and a tenth of the height at the top-left corner, with a
      // half-transparent black background.
      Artifact textBox = createTextBox("textBox", new Point(0, 0), new Color(0f, 0f, 0f, 0.5f), Color.WHITE, Color.black,
         dimension.width, dimension.height / 10, text, "Arial", 18, 0);

      dataModel.add(textBox);
      Thread.sleep(1000);
   }

   protected static void demoAddSearchGrid(DataModel dataModel, Dstar dstar) throws Exception {
      // Uses "all", so every on-path, obstacle or expanded cell is drawn.
      demoAddSearchGrid(dataModel, dstar, "all");
   }


   // type selects which cells are drawn: "all", "path", "obstacle" or "expanded"
   protected static void demoAddSearchGrid(DataModel dataModel, Dstar dstar, String type) throws Exception {


      // Copied so the shared EWR constant is never changed.
      Point3d endPosition = new Point3d(EWR);
      // With GRIDSIZE 200 this is -100,000 ft, which puts grid index 100 over EWR.
      int lowergridedge = -GRIDSIZE*1000/2;

      for (int i=0; i<GRIDSIZE; i++) {
         for (int j=0; j<GRIDSIZE; j++) {
            // k runs from 0 to 12 inclusive, giving 13 height levels, so 200*200*13 = 520,000
            // states are checked.
            for (int k=0; k<=12; k++) {

                  String icon = null;
                  State s = new State(i, j, k);

                  // The order of the checks gives precedence: a cell on the path is never drawn as
                  // an obstacle or expanded. When type filters out a match, the next check is
                  // tried instead.
                  if (dstar.onPath(s) && (type.equals("all") || type.equals("path"))) {
                     icon = "./images/gridPath.png";
                  } else if (dstar.isObstacle(s) && (type.equals("all") || type.equals("obstacle"))) {
                     icon = "./images/gridObstacle.png";
                  } else if (dstar.expanded(s) && (type.equals("all") || type.equals("expanded"))) {
                     icon = "./images/gridExpanded.png";
                  }

                  if (icon != null) {
                     // Path mode also logs each drawn cell.
                     if (type.equals("path")) {
                        System.out.println("drawing " + i + "," + j + "," + k);
                     }

                     double x = lowergridedge + i*1000;
                     double y = lowergridedge + j*1000;
                     double z = k*500;

                     // Uses the same mapping as demoDrawStates. For example, (i,j,k) = (100,100,2)
                     // gives a 0 ft offset in x and y and 1000 ft, which is 304.8 m, above EWR.
                     Point3d position = new Point3d(endPosition.x+x*FEETtoLAT, endPosition.y+y*FEETtoLAT, endPosition.z+z * FEETtoMETER);

                     // Every grid icon gets the "sg" prefix, so removePrefix("path") leaves these
                     // icons in place.
                     dataModel.add(createIcon("sg"+PATHID, position, icon, 0.1));
                     PATHID++;
                  }
               }
             }

         }
      }

   protected static void demoDrawStates(DataModel dataModel,  List<State> obs, String icon) throws Exception {


      Point3d endPosition = new Point3d(EWR);
      int gridspacing = 1000;
      // The spacing is 1000 ft, the same as the search grid and box, so with GRIDSIZE 200 the
      // edge is -100000 and state x=100 maps to 0 ft, right over EWR.
      int lowergridedge = -GRIDSIZE*gridspacing/2;

      // A null list draws nothing. main relies on this when the search returns no path.
      Iterator<State> iter = obs == null ? null : obs.iterator();
      while (iter != null && iter.hasNext()) {
         State s = iter.next();
         double x = s.x;
         double y = s.y;
         double z = s.z;

         double fx = lowergridedge + x*gridspacing;
         double fy = lowergridedge + y*gridspacing;
         // Heights use 500 ft per z unit, the same as the search grid, while x and y use the 1000
         // ft gridspacing.
         double fz = z*500;

         Point3d position = new Point3d(endPosition.x+fx*FEETtoLAT, endPosition.y+fy*FEETtoLAT, endPosition.z+fz * FEETtoMETER);

         // The prefix comes from the image name, e.g. "./images/gridPath.png" gives "path". The Go
         // button later removes icons by this prefix.
         String prefix = "sg";
         if (icon.indexOf("Path") >= 0)  prefix = "path";
         else if (icon.indexOf("Obstacle") >= 0) prefix = "obs";

         dataModel.add(createIcon(prefix+PATHID, position, icon, 0.1));
         PATHID++;


      }


   }

   protected static void demoDrawSearchBox(DataModel dataModel) throws Exception {
      Point3d endPosition = new Point3d(EWR);
      // The lower grid edge in feet, which is -100,000 for GRIDSIZE 200.
      int i = -GRIDSIZE*1000/2;

      // The start point is the grid corner (0,0) at ground level.
      Point3d start = createPlannerPoint(endPosition, i, 0, 0, 0);

      ArrayList<Point3d> box1 = new ArrayList<Point3d>();
      // The ring repeats its first corner at the end so the outline closes.
      box1.add(createPlannerPoint(endPosition, i, 0, 0, 0));
      // 200 is GRIDSIZE written out. With the lower edge, corners 0 and 200 map to -100,000 ft and
      // +100,000 ft from EWR.
      box1.add(createPlannerPoint(endPosition, i, 200, 0, 0));
      box1.add(createPlannerPoint(endPosition, i, 200, 200, 0));
      box1.add(createPlannerPoint(endPosition, i, 0, 200, 0));
      box1.add(createPlannerPoint(endPosition, i, 0, 0, 0));

      ArrayList<Point3d> box2 = new ArrayList<Point3d>();
      box2.add(createPlannerPoint(endPosition, i, 0, 0, 12));
      box2.add(createPlannerPoint(endPosition, i, 200, 0, 12));
      box2.add(createPlannerPoint(endPosition, i, 200, 200, 12));
      box2.add(createPlannerPoint(endPosition, i, 0, 200, 12));
      box2.add(createPlannerPoint(endPosition, i, 0, 0, 12));

      // The fill alpha is 34 of 255 and the outline alpha is 63, so the grid beneath stays
      // visible.
      Color color = new Color(128, 255, 253, 34);     // lt blue
      Color foreColor = new Color(0, 152, 255, 63);

      dataModel.add(createSurfacePolygon("searchbox", start, box1, color, foreColor, 3));
   }

   // converts planner grid coordinates into a geographic position relative to endPosition
   private static Point3d createPlannerPoint(Point3d endPosition, int lowergridedge, double x, double y, double z) {
      // x and y use 1000 ft per cell and z uses 500 ft per level. For example, x = 200 with the
      // edge at -100,000 gives +100,000 ft.
      double fx = lowergridedge + x*1000;
      double fy = lowergridedge + y*1000;
      double fz = z *500;

      return new Point3d(endPosition.x+fx*FEETtoLAT, endPosition.y+fy*FEETtoLAT, endPosition.z+fz * FEETtoMETER);
   }

   protected static void demoAddTrajectory(DataModel dataModel, VisualizerPanel visualizerPanel) throws Exception {
      Point3d position = new Point3d(EWR);
      ArrayList<Point3d> points = new ArrayList<Point3d>();
      // Points are offsets added to position. The first is EWR itself, and the x and y offsets are
      // already in degrees.
      points.add(new Point3d(0,0,0));
      points.add(new Point3d(0,-3800*FEETtoLAT,500*FEETtoMETER));
      points.add(new Point3d(0,-7600*FEETtoLAT,1000*FEETtoMETER));
      points.add(new Point3d(900*FEETtoLAT,-9400*FEETtoLAT,1000*FEETtoMETER));
      points.add(new Point3d(2700*FEETtoLAT,-9400*FEETtoLAT,1000*FEETtoMETER));
      points.add(new Point3d(3600*FEETtoLAT,-7600*FEETtoLAT,1500*FEETtoMETER));
      points.add(new Point3d(3600*FEETtoLAT,3800*FEETtoLAT,1500*FEETtoMETER));


      updateText(dataModel, "Now we will add a trajectory");

      Artifact line = createLine("line", position, points, Color.yellow, 4d);
      // The artifact is created with yellow, and then its "line_color" entry is set to green.
      line.put("line_color", Color.green);
      dataModel.add(line);
      
      Thread.sleep(1000);
   }


   protected static void demoAddingIcon(Simulator dataModel) throws Exception {
      updateText(dataModel, "This is an example of adding a forward facing icon");
      Thread.sleep(1000);

      Point3d position = new Point3d(EWR);
      // Point3d.add changes position in place. The icon starts at the last point of the trajectory
      // from demoAddTrajectory.
      position.add(new Point3d(3600*FEETtoLAT,3800*FEETtoLAT,1500*FEETtoMETER));

      dataModel.add(createIcon("plane", position, "./images/UAV.png", 0.5));

      Thread.sleep(1000);

      updateText(dataModel, "and animating the icon");

      //animate the icon, using moveAlongPath()
      Point3d s1 = new Point3d(EWR);
      // s1 to s6 trace that trajectory backwards. s6 is EWR unchanged, so the icon ends over the
      // origin.
      s1.add(new Point3d(3600*FEETtoLAT,-7600*FEETtoLAT,1500*FEETtoMETER));
      Point3d s2 = new Point3d(EWR);
      s2.add(new Point3d(2700*FEETtoLAT,-9400*FEETtoLAT,1000*FEETtoMETER));
      Point3d s3 = new Point3d(EWR);
      s3.add(new Point3d(900*FEETtoLAT,-9400*FEETtoLAT,1000*FEETtoMETER));
      Point3d s4 = new Point3d(EWR);
      s4.add(new Point3d(0,-7600*FEETtoLAT,1000*FEETtoMETER));
      Point3d s5 = new Point3d(EWR);
      s5.add(new Point3d(0,-3800*FEETtoLAT,500*FEETtoMETER));
      Point3d s6 = new Point3d(EWR);

      ArrayList<Point3d> path = new ArrayList<Point3d>();
      path.add(s1);
      path.add(s2);
      path.add(s3);
      path.add(s4);
      path.add(s5);
      path.add(s6);

      // Moves the artifact named "plane", so the name must match the one used in createIcon above.
      dataModel.moveAlongPath("plane", path, 1500);

   }

   protected static void demoAdding3DObject(Simulator dataModel) throws Exception {
      updateText(dataModel, "This is an example of adding a 3D object");

      Point3d position = new Point3d(EWR);
      position.add(new Point3d(3600*FEETtoLAT,3800*FEETtoLAT,1500*FEETtoMETER));
      double scale = 200;
      // Orientation angles and a scale of 200 are passed to create3DModel as given.
      Orientation orientation = new Orientation(220, 75, -90);

      // Starts at the same point as the icon demo and later follows the same reversed path.
      Artifact modelA = create3DModel("3D_Model_A", "DirObject.3ds", position, orientation ,scale);

      dataModel.add(modelA);

      Thread.sleep(2000);

      updateText(dataModel, "Now we animating the 3D object");

      //animate the model, using moveAlongPath()
      Point3d s1 = new Point3d(EWR);
      s1.add(new Point3d(3600*FEETtoLAT,-7600*FEETtoLAT,1500*FEETtoMETER));
      Point3d s2 = new Point3d(EWR);
      s2.add(new Point3d(2700*FEETtoLAT,-9400*FEETtoLAT,1000*FEETtoMETER));
      Point3d s3 = new Point3d(EWR);
      s3.add(new Point3d(900*FEETtoLAT,-9400*FEETtoLAT,1000*FEETtoMETER));
      Point3d s4 = new Point3d(EWR);
      s4.add(new Point3d(0,-7600*FEETtoLAT,1000*FEETtoMETER));
      Point3d s5 = new Point3d(EWR);
      s5.add(new Point3d(0,-3800*FEETtoLAT,500*FEETtoMETER));
      Point3d s6 = new Point3d(EWR);

      ArrayList<Point3d> path = new ArrayList<Point3d>();
      path.add(s1);
      path.add(s2);
      path.add(s3);
      path.add(s4);
      path.add(s5);
      path.add(s6);

      // Refers to the model by its id "3D_Model_A", which must match the create3DModel call.
      dataModel.moveAlongPath("3D_Model_A", path, 1200);

      Thread.sleep(1000);

   }

   //and finally, you can add custom circles on the ground to delineate some areas of interest.
   //this is also quite easy to do, only requiring a center and a radius for each circle
   protected static void demoAddingSurfaceCircle(DataModel dataModel) throws Exception {
      updateText(dataModel, "This is an example of adding colored surface circles");

      Point3d position = new Point3d(EWR);
      // Three circles share the EWR centre with radii 4000, 2000 and 1000. Each fill uses its
      // colour at alpha 50 of 255, and each outline is opaque.
      dataModel.add(createCircle("yellow", position, 4000, new Color(Color.yellow.getRed(), Color.yellow.getGreen(), Color.yellow.getBlue(), 50), Color.yellow, 2));
      dataModel.add(createCircle("orange", position, 2000, new Color(Color.orange.getRed(), Color.orange.getGreen(), Color.orange.getBlue(), 50), Color.orange, 2));
      dataModel.add(createCircle("red", position, 1000, new Color(Color.red.getRed(), Color.red.getGreen(), Color.red.getBlue(), 50), Color.red, 2));
   }

   protected static void demoFlyTo(DataModel dataModel, VisualizerPanel visualizerPanel) throws Exception {
      updateText(dataModel, "This is an example of panning the view");
      Thread.sleep(1000);

      // Flies to the newark point at 1.5 times its altitude, i.e. 9000.
      visualizerPanel.flyToView(new Point3d(newark.x, newark.y, newark.z*1.5), 60, 50);

      // Blocks the caller for 7 s after starting the fly-to.
      Thread.sleep(7000);
   }


   protected static void demoFlyTo2(DataModel dataModel, VisualizerPanel visualizerPanel) throws Exception {
      updateText(dataModel, "This is an example of panning the view");
      Thread.sleep(1000);

      // Same target as demoFlyTo but with the parameters 45 and 80 instead of 60 and 50.
      visualizerPanel.flyToView(new Point3d(newark.x, newark.y, newark.z*1.5), 45, 80);

      Thread.sleep(7000);
   }

   public static void main(String[] args) {
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

      VisualizerConfiguration vc = new VisualizerConfiguration();
      // The Simulator serves as the data model for every demo and also supplies moveAlongPath.
      Simulator dataModel = new Simulator(true);
      VisualizerPanel vizPanel = getVisualizer(vc, dataModel);
      // The visualizer is sized to half the screen in each direction.
      vizPanel.setPreferredSize(new Dimension((int) (screenSize.width * .5), (int) (screenSize.height * 0.5)));
      vizPanel.addVisualizerMouseListener(new BasicVisualizerMouseListener());

      JFrame frame = new JFrame("WorldWind Demo");
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      frame.getContentPane().add(vizPanel, BorderLayout.CENTER);
      frame.pack();
      frame.setResizable(true);
      frame.setVisible(true);

      try {
         // Waits 1 s after showing the window before the first camera change.
         Thread.sleep(1000);
         demoChangeView(dataModel, vizPanel);


         // Fixed false, so only the PathFinder3D branch runs.
         boolean runDstar = false;

         if (runDstar) {
            final Dstar ds = new Dstar();
            ds.setMinState(0.0,0.0,0.0);
            ds.setMaxState(GRIDSIZE, GRIDSIZE, 12.0);
            ds.init(GRIDSIZE, GRIDSIZE, 12.0,100,100, 0);
            System.out.println("Updating Obstacles");
            // Marks two walls across x with -1: at y = 180 for heights 4 to 12, and at y = 130 for
            // heights 0 to 5. This loop runs to GRIDSIZE inclusive, which is 201 columns.
            for (int i = 0; i<=GRIDSIZE; i++) {
               for (int h=4; h<13; h++) {
                  ds.updateCell(i, 180, h, -1);
               }
               for (int h=0; h<6; h++) {
                  ds.updateCell(i, 130, h, -1);
               }
            }
            demoDrawStates(dataModel, ds.getObstacles(), "./images/gridObstacle.png");

            long stime = System.currentTimeMillis();
            System.out.println("Going to replan");

            // Planning runs on its own thread, but join blocks main until it ends. The printed
            // time covers replan only.
            Thread t = new Thread() {
               public void run() {
                  long stime = System.currentTimeMillis();
                  ds.replan();
                  System.out.println("Planning time was " + (System.currentTimeMillis() - stime) + " msec.");
               }
            };
            t.start();
            t.join();




            System.out.println("Replan complete.");



            int i=0;
            // Logs each step number followed by the state.
            for (State s : ds.getPath()) {
               System.out.println("Step " + i + s);    i++;
            }
            // Path icons get the "path" prefix from the image name.
            demoDrawStates(dataModel, ds.getPath(), "./images/gridPath.png");
         } else {
            PathFinder3D pf = new PathFinder3D();

            System.out.println("Find a path from " + pf.start + " to " + pf.goal);
            System.out.println("Updating Obstacles");
              // Builds the same two walls as the Dstar branch, but over x values 0 to 199.
              for (int i = 0; i<GRIDSIZE; i++) {
                  for (int h=4; h<13; h++) {
                      pf.updateCell(i, 180, h, -1);
                  }
                  for (int h=0; h<6; h++) {
                      pf.updateCell(i, 130, h, -1);
                  }
              }
             // Obstacles are drawn before the search box, and both appear before the search
             // starts.
             demoDrawStates(dataModel, pf.getObstacles(), "./images/gridObstacle.png");
             demoDrawSearchBox(dataModel);


            long begin = System.currentTimeMillis();
            // Only compute is timed. The expanded count and cost are read from pf afterwards.
            List<State> path = pf.compute(pf.start);
            long end = System.currentTimeMillis();

            System.out.println("Time = " + (end - begin) + " ms");
            System.out.println("Expanded = " + pf.getExpandedCounter());
            System.out.println("Cost = " + pf.getCost());

            // A null result means no path was found.
            if (path == null) {
               System.out.println("No path");
            } else {

               System.out.print("Path = ");
               for (State n : path) {
                  System.out.print(n);
               }
               System.out.println();
            }

            // A null path draws nothing here.
            demoDrawStates(dataModel, path, "./images/gridPath.png");

            // next, accept a new starting point and see where the path takes us...

            JFrame jf = new JFrame("Enter Starting Point");
            // The panel and field are final so the listener below can read them.
            final JPanel jp = new JPanel(new FlowLayout());
            final JTextField jtf = new JTextField();
            jtf.setPreferredSize(new Dimension(140,20));
            JButton jb = new JButton("Go");
            jb.setDefaultCapable(true);
            // Runs on each Go press or Enter. It reuses pf, walls included, for every new start.
            jb.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent ae) {
                  // read start coordinates
                  String entry = jtf.getText();
                  System.out.println("Text is " + entry);
                  StringTokenizer st = new StringTokenizer(entry, " ");
                  // The text must hold three space-separated numbers. Fewer tokens or non-numeric
                  // text throw here, before any icons are removed.
                  double x = Double.parseDouble(st.nextToken());
                  double y = Double.parseDouble(st.nextToken());
                  double z = Double.parseDouble(st.nextToken());

                  System.out.println("Going to compute path " + x+","+y+","+z);
                  List<State> path = pf.compute(new State(x,y,z));
                  System.out.println("Done."); if (path == null) {
                     System.out.println("No path");
                  } else {

                     System.out.print("Path = ");
                     for (State n : path) {
                        System.out.print(n);
                     }
                     System.out.println();
                  }

                  // Removes the previous path icons before drawing. Obstacle ("obs") and grid
                  // ("sg") icons stay, and a null path leaves no path shown.
                  dataModel.removePrefix("path");

                  try {
                     demoDrawStates(dataModel, path, "./images/gridPath.png");
                  } catch (Exception e) {
                     e.printStackTrace();
                  }

               }
            });
            jp.add(jtf); jp.add(jb);
            // Makes Enter in the text field trigger Go.
            jf.getRootPane().setDefaultButton(jb);
            jf.getContentPane().add(jp);
            jf.pack();
            jf.setVisible(true);

         }

      } catch (Exception e) {
         // Any exception from the demo steps on the main thread ends up here and is only printed.
         e.printStackTrace();
      }

   }




}
