/*
 * Sets up a small scene on a remote data model and then scripts its movement: five icons and one
 * circle are built, sent with add, then moved with jumpTo, moveTo and moveAlongPath, with pauses
 * in between. Positions are Point3d with x as longitude and y as latitude, as HQlocation shows.
 * Every call goes through one SimulationRemoteConnection made with the no-argument constructor, so
 * all of them reach the default host.
 */
package us.quadenia.visualizer.remote;

import java.awt.Color;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import us.quadenia.visualizer.VisualizerFactory;
import us.quadenia.visualizer.model.SerializableArtifact;

public class RelectiveTCPServerTester
{
   public static void main(String[] args)
   {
      double latFarmington = 36.7352;
      double lonFarmington = -108.1979;
      double altFarmington = 16000;
      
      Point3d offset = new Point3d(-0.01,0,0);
      
      Point3d HQlocation = new Point3d(lonFarmington, latFarmington,0);
      SerializableArtifact hq = VisualizerFactory.createSerializableIcon("HQ", HQlocation,"./images/6-7US.png",0.5);
      
      // The copy constructor gives each location its own Point3d, so add shifts only the copy and
      // not the point it was copied from. Each unit sits 0.01 further west than the one before:
      // ATH at x -108.2079, CIM at -108.2179 and UAV at -108.2279.
      Point3d ATHlocation = new Point3d(HQlocation);
      ATHlocation.add(offset);
      SerializableArtifact ath = VisualizerFactory.createSerializableIcon("ATH",ATHlocation,"./images/ArmoredTrackedHeavy.png",0.5);
      
      Point3d CIMlocation = new Point3d(ATHlocation);
      CIMlocation.add(offset);
      SerializableArtifact cim = VisualizerFactory.createSerializableIcon("CIM",CIMlocation,"./images/CombatInfantryMotorized.png",0.5);

      Point3d UAVlocation = new Point3d(CIMlocation);
      UAVlocation.add(offset);
      SerializableArtifact uav = VisualizerFactory.createSerializableIcon("UAV",UAVlocation,"./images/UAV.png",0.5);
      
      Point3d UGSlocation = new Point3d(UAVlocation);
      // UGS sits 0.005 east and 0.0075 south of UAV, at about (-108.2229, 36.7277), and the circle
      // below is centred on that same point.
      Point3d ugsOffset = new Point3d(0.005,-0.0075,0);
      UGSlocation.add(ugsOffset);
      SerializableArtifact ugs = VisualizerFactory.createSerializableIcon("UGS",UGSlocation,"./images/UGS.png",0.5);
      SerializableArtifact ugsRange = VisualizerFactory.createSerializableCircle("UGS_range_good", UGSlocation, (double) 900, new Color(0,1,0,0.2f), new Color(0,1,0,0.6f), 2d);

      
      try
      {
         SimulationRemoteConnection dataModel = new SimulationRemoteConnection();
         dataModel.add(hq);
         dataModel.add(ath);
         dataModel.add(cim);
         dataModel.add(uav);
         dataModel.add(ugs);
         dataModel.add(ugsRange);
         

         // getPosition returns null when its request fails, so this line may print null instead of
         // a position.
         Object result = dataModel.getPosition(hq.getID());
         System.out.println("HQ position result = " + result);
         
         Point3d location2 = new Point3d(lonFarmington, latFarmington + 0.005, 0);
         dataModel.jumpTo((String)hq.get("id"),location2);
         
         // Leaves two seconds between the HQ jump and the moves that follow.
         Thread.sleep(2000);
         
         Point3d ATHlocation2 = new Point3d(ATHlocation.x,ATHlocation.y-0.01,ATHlocation.z);
         dataModel.moveTo(ath.getID(), ATHlocation2, 35);
         
         Point3d CIMlocation2 = new Point3d(CIMlocation.x,CIMlocation.y-0.01,CIMlocation.z);
         dataModel.moveTo(cim.getID(), CIMlocation2, 60);
         
         // The five waypoints trace a rectangle 0.02 wide and 0.01 high: south 0.01 to y 36.7252,
         // east to x -108.2079, north to 36.7352, west to -108.2279, then south again to 36.7252,
         // ending on the first corner.
         ArrayList<Point3d> path = new ArrayList<Point3d>();
         Point3d UAVlocation2 = new Point3d(UAVlocation.x,UAVlocation.y-0.01,UAVlocation.z);
         path.add(UAVlocation2);
         Point3d UAVlocation3 = new Point3d(UAVlocation2.x + 0.02,UAVlocation2.y,UAVlocation.z);
         path.add(UAVlocation3);
         Point3d UAVlocation4 = new Point3d(UAVlocation3.x,UAVlocation3.y + 0.01,UAVlocation.z);
         path.add(UAVlocation4);
         Point3d UAVlocation5 = new Point3d(UAVlocation4.x - 0.02,UAVlocation4.y,UAVlocation.z);
         path.add(UAVlocation5);
         Point3d UAVlocation6 = new Point3d(UAVlocation5.x,UAVlocation5.y - 0.01,UAVlocation.z);
         path.add(UAVlocation6);
         dataModel.moveAlongPath(uav.getID(), path, 425);

         Thread.sleep(3000);
         
         Point3d CIMlocation3 = new Point3d(CIMlocation.x + 0.01, CIMlocation.y, CIMlocation.z);
         dataModel.moveTo(cim.getID(), CIMlocation3, 60);
   
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }
      
   
   }
}
