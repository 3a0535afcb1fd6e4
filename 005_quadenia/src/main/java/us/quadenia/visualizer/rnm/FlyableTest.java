/*
 * Flies a keyboard-driven plane icon over the map around EWR. main builds the map window, sets the
 * view, resumes the Simulator and starts run on its own thread. run opens a control frame whose
 * key listener edits a ConfigurationSpace, then loops forever. Each pass steps that model,
 * converts its position from feet into degrees and meters around EWR, and copies the result into
 * the "plane" icon's position attribute. The key listener and this loop share the one model
 * object.
 */
package us.quadenia.visualizer.rnm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.vecmath.Point3d;

import us.quadenia.visualizer.BasicVisualizerMouseListener;
import us.quadenia.visualizer.VisualizerConfiguration;
import us.quadenia.visualizer.VisualizerFactory;
import us.quadenia.visualizer.VisualizerPanel;
import us.quadenia.visualizer.animation.Simulator;

public class FlyableTest implements Runnable {
  private static Point3d newark = new Point3d(-74.1835, 40.6741, 6000);
  private static Point3d EWR    = new Point3d(-74.1796, 40.6750, 0);

  private static double FEETtoMETER = 0.3048;
  /**
   * Degrees of latitude per foot; a degree of longitude is shorter by cos(latitude).
   */
  private static double FEETtoLAT   = 2.743249411847326E-6;
  /**
   * At EWR's latitude, cos of about 40.68 degrees is about 0.758, so this comes to about 1.32
   * times FEETtoLAT; x offsets become longitude.
   */
  private static double FEETtoLON   = FEETtoLAT / Math.cos(Math.toRadians(EWR.y));
  
  private Simulator dataModel;
  
  public FlyableTest(Simulator dataModel) {
    this.dataModel = dataModel;
  }
  
  public void run() {
    
    // Key events reach the listener only through this frame, so it must have keyboard focus to
    // steer the plane.
    JFrame controlFrame = new JFrame("Control Frame"); 

    controlFrame.pack();
    controlFrame.setResizable(true);
    controlFrame.setVisible(true);
    
    ConfigurationSpace configurationSpace = new ConfigurationSpace();
    configurationSpace.x = 3600;
    configurationSpace.y = 3800;
    configurationSpace.z = 1500;
    configurationSpace.setSpeed(220);
    
    System.out.println("configurationSpace = " + configurationSpace);
    
    Point3d position    = new Point3d(EWR);
    // The plane starts 3600 ft east and 3800 ft north of EWR, and 1500 ft, or 457.2 m, up.
    position.add(new Point3d(configurationSpace.x * FEETtoLON, configurationSpace.y * FEETtoLAT, configurationSpace.z * FEETtoMETER));

    try {
      // The id "plane" must match the one updated in the loop below; if creation fails, the error
      // is only printed and the loop still starts.
      dataModel.add(VisualizerFactory.createIcon("plane",position, "./images/UAV.png", 0.5));
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    ConfigurationSpaceKeyListener configurationSpaceKeyListener = new ConfigurationSpaceKeyListener(configurationSpace);
    controlFrame.addKeyListener(configurationSpaceKeyListener);
    
    // step the model every 100 ms and push the new position to the plane icon
    while(true) {
      try {
        Thread.sleep(100);
      }
      catch(InterruptedException e) {
        e.printStackTrace();
      }
      
      // dt of 0.100 s matches the 100 ms sleep; at speed 220 each step moves 22 feet, and with 30
      // degrees of roll tan(30°)·32/220 gives about 0.084 rad/s of turn.
      configurationSpace.update(0.100);
      System.out.println("configurationSpace = " + configurationSpace);

      Point3d newPosition    = new Point3d(EWR);
      newPosition.add(new Point3d(configurationSpace.x * FEETtoLON, configurationSpace.y * FEETtoLAT, configurationSpace.z * FEETtoMETER));
      
      try {
        dataModel.updateAttribute("plane", "position", newPosition);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    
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
    
    // Heading 120 and pitch 60, from newark's altitude of 6000 m; the 2000 ms sleep after it gives
    // the view time to settle before the simulator resumes.
    vizPanel.changeView(newark, 120, 60);

    try {
      Thread.sleep(2000);
    }
    catch (InterruptedException e) {
      e.printStackTrace();
    }
    
    dataModel.resume();
    
    FlyableTest flyableTest = new FlyableTest(dataModel); 
    Thread thread = new Thread(flyableTest);
    thread.start();
  }
}
