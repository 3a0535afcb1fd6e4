/*
 * Runs a time-stepped animation on top of a DataModel. A background SimulationThread wakes about
 * every 20 ms and moves each artifact listed in movingArtifacts toward its "destination" attribute
 * at its "speedInKPH", scaled by timeScale. When an artifact reaches that point, the thread takes
 * the next waypoint from its "path" attribute. After moving, each tick re-checks the registered
 * connectivity and range-alert listeners, runs the checkEvents and specialtyChecks hooks, draws or
 * expires message lines and redraws the attached VisualizerPanel. Calls such as moveTo,
 * moveAlongPath, monitorRangeAlerts and the colour form of sendMessage only record attributes,
 * listeners or queued messages, and the thread applies them on its next tick. Positions use x for
 * longitude and y for latitude, both in degrees, and z in metres; all three are converted to
 * kilometres for distances.
 */
package us.quadenia.visualizer.animation;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector2d;
import javax.vecmath.Vector3d;

import us.quadenia.visualizer.ThumbnailMouseListener;
import us.quadenia.visualizer.VisualizerConfiguration;
import us.quadenia.visualizer.VisualizerFactory;
import us.quadenia.visualizer.VisualizerMouseListener;
import us.quadenia.visualizer.VisualizerPanel;
import us.quadenia.visualizer.model.Artifact;
import us.quadenia.visualizer.model.DataModel;
import us.quadenia.visualizer.remote.RemoteConnection;
import us.quadenia.visualizer.remote.RemoteRangeAlertListener;
import us.quadenia.visualizer.remote.RemoteRequest;
import us.quadenia.visualizer.remote.RemoteVisualizerMouseListener;
import us.quadenia.visualizer.remote.TCPAddress;
import us.quadenia.visualizer.util.ArtifactTracker;

public class Simulator extends DataModel
{
	/**
	 * Replaced by reset(). The no-argument constructor creates this thread but does not start it.
	 */
	private SimulationThread simulation;
	private VisualizerPanel visualizerPanel;
	/**
	 * Multiplies the distance covered per tick, so 5.0 moves artifacts five times as far per real
	 * millisecond.
	 */
	private double timeScale = 1.0;
	
	/**
	 * Ids the thread advances. Every access synchronizes on this list, and an id is dropped once
	 * its artifact is gone or has no destination.
	 */
	private ArrayList<String> movingArtifacts = new ArrayList<String>();
	/**
	 * Keyed by listener, so registering the same listener again replaces the id list it watches.
	 */
	private HashMap<ConnectivityListener,ArrayList<String>> connectivitySets = new HashMap<ConnectivityListener,ArrayList<String>>();
	private HashMap<RangeAlertListener,ArrayList<String>> rangeAlertSets = new HashMap<RangeAlertListener,ArrayList<String>>();
	/**
	 * sendMessage fills pendingMessages; the thread moves each entry into currentMessages once its
	 * line artifact is added, and drops it after it expires.
	 */
	private ArrayList<Message> pendingMessages= new ArrayList<Message>();
	private ArrayList<Message> currentMessages= new ArrayList<Message>();
	/**
	 * Maps a receiver id to the address that sendMessage(String, String, String) connects to.
	 */
	private HashMap<String,TCPAddress> messageListeners = new HashMap<String,TCPAddress>();
	
	private boolean TRACK_MOVEMENT = false;
	private int numberOfPointsToTrack;
	private long trackingTimeInterval;
	/**
	 * Starts at 0, so the first tick after tracking is enabled records a point at once.
	 */
	private long lastTrackUpdate;
	
	/**
	 * While true, the thread sleeps in 100 ms steps before it moves anything.
	 */
	private boolean PAUSED = false;
	
	/**
	 * KM_PER_LAT and KM_PER_LON are fixed kilometres per degree; the longitude figure holds near
	 * 30 degrees of latitude only, so east-west distances use kmPerLon(latitude).
	 */
	public final static double SECONDS_PER_HOUR = 3600;
	public final static double KM_PER_LAT = 111;
	public final static double KM_PER_LON = 96;
	public final static double MILES_PER_KM = .621371192;
	/**
	 * Multiplying z by this turns metres into kilometres for 3D distances, and dividing by it
	 * turns kilometres back into metres.
	 */
	public final static double KM_PER_METER = .001;

	/**
	 * Scales the kilometres in one degree of latitude by cos(latitude): at 60 degrees, 111 * 0.5 =
	 * 55.5 km per degree of longitude.
	 */
	private static double kmPerLon(double latitude) {
		return KM_PER_LAT*Math.cos(Math.toRadians(latitude));
	}
	
	/**
	 * The thread is neither started nor a daemon here, so start() must be called exactly once; a
	 * second call makes Thread throw IllegalThreadStateException.
	 */
	public Simulator() {
        simulation = new SimulationThread();
    }
    
    public void start()
    {
        simulation.start();
    }
	
	/**
	 * Always starts a daemon thread. With false the thread runs but idles in the pause loop until
	 * resume() is called.
	 */
	public Simulator(boolean startAutomatically) 
	{
		PAUSED = !startAutomatically;
		
        simulation = new SimulationThread();
        simulation.setDaemon(true);
        simulation.start();
	}
	
	/**
	 * Places an artifact at a pixel offset from an origin. The pixel offset is converted to
	 * degrees using the panel's current scale, and z is added unchanged. For example, at 10 m per
	 * pixel, altitude 3000 and latitude 30, conversionX = 1 * (10 * 0.001 / 96) ≈ 1.04e-4 degrees per pixel.
	 * This requires a visualizer panel to be set.
	 */
	public void addFixedRelation(Hashtable h, Point3d origin, Point3d relationInPixels) 
		throws Exception
	{
		// The pixel offset and origin are stored next to the computed position under fixed keys.
		h.put("type", "fixedRelative");
		h.put("fixedRelationOffset", relationInPixels);
		h.put("fixedRelationOrigin", origin);

		double metersPerPixel = visualizerPanel.getMetersPerPixel();
		// The factor viewAltitude/3000 scales the conversion linearly, so at altitude 6000 one
		// pixel covers twice as many degrees as at 3000.
		double conversionX = (visualizerPanel.getViewAltitude()/3000)*((metersPerPixel*KM_PER_METER)/kmPerLon(origin.y));
		double conversionY = (visualizerPanel.getViewAltitude()/3000)*((metersPerPixel*KM_PER_METER)/KM_PER_LAT);

		Point3d offset = new Point3d(relationInPixels.x*conversionX,relationInPixels.y*conversionY,relationInPixels.z);
		Point3d newPosition = new Point3d(origin);
		newPosition.add(offset);
		h.put("position", newPosition);
		add(h);
	}
	
	/**
	 * Automatic redraw is turned off because the simulation thread calls redraw() once per tick.
	 */
	public void setVisualizerPanel(VisualizerPanel visualizerPanel) {
		this.visualizerPanel = visualizerPanel;
		visualizerPanel.setAutomaticRedraw(false);
	}
	
	public void setTimeScale(double scale) {
		timeScale = scale;
	}
	
	/**
	 * exit() only sets a flag, so the old thread stops at its next loop check. Every artifact is
	 * then removed and a fresh daemon thread is started. The PAUSED state and registered listeners
	 * are kept.
	 */
	public void reset() {
		stop();
		
		ArrayList<String> entities = new ArrayList<String>(this.keySet());
		for (String id : entities)
			remove(id);

        simulation = new SimulationThread();
        simulation.setDaemon(true);
        simulation.start();
	}
	
	/**
	 * The thread finishes its current tick and ends; reset() is the only way to run a new one.
	 */
	public void stop()
	{
		simulation.exit();
	}
	
	public void pause()
	{
		PAUSED = true;
	}
	
	public void resume()
	{
		PAUSED = false;
	}
	
	/**
	 * Keeps up to numberOfPoints positions per moving artifact in its "movementHistory" attribute,
	 * adding at most one point per timeInterval milliseconds.
	 */
	public void trackMovementHistory(int numberOfPoints, long timeInterval) {
		numberOfPointsToTrack = numberOfPoints;
		trackingTimeInterval = timeInterval;
		TRACK_MOVEMENT = true;
	}
	
	public void stopTrackingMovement() {
		TRACK_MOVEMENT = false;
	}
	
	/**
	 * Hook that does nothing here. It is called at the start of each tick with the total
	 * milliseconds counted since the thread began, and the first tick counts as 1 ms.
	 */
	public void checkEvents(long millisPassed) {
		
	}
	
	/**
	 * Each pass of run() is one tick: measure elapsed time, wait while paused, move artifacts,
	 * prune the moving list, update listeners and messages, redraw, and then sleep.
	 */
	class SimulationThread extends Thread {

		private boolean STOP = false;
		/**
		 * Zero marks the first tick, which has no previous timestamp.
		 */
		private long lastTime = 0;
		private long current;
		private long totalMillisPassed = 0;
		
		public void exit()
		{
			STOP = true;
		}

        @Override
		public void run()
		{
			while (!STOP) 
			{
				current = System.currentTimeMillis();
				long millisPassed = 0;
				// Without this, the first tick would see the whole epoch time as elapsed and jump
				// every artifact.
				if (lastTime == 0) {
					millisPassed = 1;
				}
				else {
					millisPassed = current - lastTime;
				}
				
				totalMillisPassed += millisPassed;
				
				// see if we're paused
				while (PAUSED) {
					try {
						Thread.sleep(100);
					}
					catch(Exception e) {
						
					}
				}
				
				// Re-read after any pause, so that lastTime = current leaves the paused time out
				// of the next tick's elapsed time.
				current = System.currentTimeMillis();
				
				checkEvents(totalMillisPassed);
				
				// Movement and pruning run while holding this lock, so a moveTo call from another
				// thread waits until the tick has finished with the list.
				synchronized(movingArtifacts) {
				for (int i=0; i<movingArtifacts.size(); i++) {

					String id = movingArtifacts.get(i);
					
					// check if the object still exists
					if (get(id) == null) { 
						movingArtifacts.remove(i);
						continue;
					}
					
					// Only artifacts with a destination move; the others are pruned later in the
					// tick.
					if (get(id).get("destination") != null) {
						
						Point3d nextCheckPoint = (Point3d)get(id).get("destination");
						Point3d currentLocation = (Point3d)get(id).get("position");
						
						// Converts the degree and metre differences to kilometres, with longitude
						// scaled at the current latitude, so all three axes share one unit.
						double deltaX = (nextCheckPoint.x-currentLocation.x)*kmPerLon(currentLocation.y);
						double deltaY = (nextCheckPoint.y-currentLocation.y)*KM_PER_LAT;
						double deltaZ = (nextCheckPoint.z-currentLocation.z)*KM_PER_METER;

						
						Vector3d initialVectortoGoal = new Vector3d(deltaX,deltaY,deltaZ);
						// Normalizing a zero vector would divide by zero, so an artifact already
						// on its destination keeps a zero direction.
						if (initialVectortoGoal.length() > 0)
							initialVectortoGoal.normalize();
						
						// Example: 60 kph / 3,600,000 ≈ 1.67e-5 km per ms. A 20 ms tick at
						// timeScale 5 gives 1.67e-5 * 20 * 5 ≈ 0.00167 km, or about 1.67 m.
						double distancePerMilliSecond = ((Double)get(id).get("speedInKPH"))/(SECONDS_PER_HOUR*1000.0);
						double distance = distancePerMilliSecond*millisPassed*timeScale;
						
						initialVectortoGoal.scale(distance);

						// convert to lat/lon
						initialVectortoGoal = new Vector3d(initialVectortoGoal.x/kmPerLon(currentLocation.y), initialVectortoGoal.y/KM_PER_LAT,initialVectortoGoal.z/KM_PER_METER);

						// Adds the step after converting it back to degrees and metres. For
						// example, 0.00167 km north / 111 ≈ 1.5e-5 degrees of latitude.
						Point3d updatedPosition = new Point3d(currentLocation.x+initialVectortoGoal.x,
                                                              currentLocation.y+initialVectortoGoal.y,
                                                              currentLocation.z+initialVectortoGoal.z);

						try {
							updateAttribute(id,"position",updatedPosition);
						} catch(Exception ex) {
							ex.printStackTrace();
						}

						if (TRACK_MOVEMENT) {
							long currentTime = System.currentTimeMillis();

							// lastTrackUpdate is advanced only after all moving artifacts are
							// processed, so each artifact that moves in that tick gets a point.
							if ((currentTime-lastTrackUpdate) > trackingTimeInterval) {

								// try to get the movement history
								Object movementHistoryAttribute = getAttribute(id,"movementHistory");

								// The first point for an artifact starts its history list.
								if (movementHistoryAttribute == null) {
									ArrayList<Point3d> movementHistory = new ArrayList<Point3d>();
									movementHistory.add(updatedPosition);
									try {
										updateAttribute(id,"movementHistory",movementHistory);
									}
									catch(Exception ex) {
										ex.printStackTrace();
									}
								}

								else {
									// The stored list is appended to and then written back, keeping
									// the last numberOfPointsToTrack points.
									ArrayList<Point3d> movementHistory = (ArrayList<Point3d>)movementHistoryAttribute;
									movementHistory.add(updatedPosition);
									// Removes the oldest points: with numberOfPointsToTrack = 3,
									// adding a fourth point drops the first.
									while (movementHistory.size() > numberOfPointsToTrack)
										movementHistory.remove(0);
									try {
										updateAttribute(id,"movementHistory",movementHistory);
									}
									catch(Exception ex) {
										ex.printStackTrace();
									}
								}
							}
						}

						// Distance still left after this tick's step, in kilometres.
						double dx = (nextCheckPoint.x-updatedPosition.x)*kmPerLon(updatedPosition.y);
						double dy = (nextCheckPoint.y-updatedPosition.y)*KM_PER_LAT;
						double dz = (nextCheckPoint.z-updatedPosition.z)*KM_PER_METER;

						Vector3d newVectortoGoal = new Vector3d(dx,dy,dz);

						// When less than one step remains, the artifact is snapped exactly onto
						// the destination instead of overshooting it. For example, 1 m left with a
						// 1.67 m step snaps it.
						if (newVectortoGoal.length() < distance) {
							try {
								updateAttribute(id,"position",nextCheckPoint);

								Object pathResult = get(id).get("path");

								// With no waypoints left, removing destination and speed lets the
								// pruning loop below drop the id.
								if (pathResult == null) {
									removeAttribute(id, "destination");
									removeAttribute(id, "speedInKPH");
								}

								else {
									// The next waypoint becomes the destination and is removed
									// from the list. The attribute is deleted when the list
									// empties, so reaching the last waypoint takes the no-path
									// branch.
									ArrayList<Point3d> path = (ArrayList<Point3d>)pathResult;

									if (path.size()>=0) {
										Point3d destination = path.get(0);
										updateAttribute(id,"destination",destination);
										path.remove(0);
										if (path.size() != 0) {
											updateAttribute(id,"path",path);
										}
										else {
											removeAttribute(id,"path");
										}
									}
								}
							}
							catch(Exception ex) {
								ex.printStackTrace();
							}
						}
					}
				}
				
				long currentTime = System.currentTimeMillis();

				// track movement
				if (TRACK_MOVEMENT && ((currentTime-lastTrackUpdate) > trackingTimeInterval)) {
					// Advancing the mark once per tick means one recording round per interval
					// across all artifacts.
					lastTrackUpdate = System.currentTimeMillis();
				}

				// check the destination just to make sure
				for (int i=movingArtifacts.size()-1; i >= 0; i--) {
					// Iterates backwards so remove(i) only shifts entries already visited. Ids
					// whose artifact is gone or has no destination are dropped.
					String id = movingArtifacts.get(i);
					// check if the object still exists
					if (get(id) == null) { 
						movingArtifacts.remove(i);
						continue;
					}

					if (get(id).get("destination") == null) {
						movingArtifacts.remove(i);
					}
				}

				}

				// Listeners run after positions are updated, so they see this tick's positions.
				// They get inRange/outOfRange calls on every tick, not only when a state changes.
				updateConnectivity();
				updateRangeAlerts();
				specialtyChecks();
				updateMessages();
				
				if (visualizerPanel != null)
					visualizerPanel.redraw();
				
				lastTime = current;

				try {
					// Actual elapsed time drives each step, so speeds hold even if a tick takes
					// longer than 20 ms.
					sleep(20);
				}catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		}
	}

	/**
	 * Per-tick hook that does nothing here; a subclass can override it. It runs after the range
	 * checks and before messages.
	 */
	protected void specialtyChecks() {
	}
	
	/**
	 * Sets the position directly and leaves the destination alone, so a moving artifact keeps
	 * heading for its destination from the new spot.
	 */
	public void jumpTo(String id, Point3d location) {
		try {
			updateAttribute(id,"position",location);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void jumpTo(ArrayList<String> ids, Point3d location) {
		for (String id : ids) {
			jumpTo(id,location);
		}
	}
	
	/**
	 * Replaces any destination and speed. An existing "path" attribute is kept, so after arrival
	 * the artifact carries on with those waypoints.
	 */
	public void moveTo(String id, Point3d destination, double speedInKPH) {
		try {
			updateAttribute(id,"destination",destination);
			updateAttribute(id,"speedInKPH",speedInKPH);
			// The contains check keeps each id in the list only once.
			synchronized(movingArtifacts) {
				if (!movingArtifacts.contains(id))
					movingArtifacts.add(id);
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Unboxes the speed, so a null speed throws NullPointerException before the try.
	 */
	public void moveTo(String id, Point3d destination, Double speedInKPH) {
		moveTo(id,destination,speedInKPH.doubleValue());
	}
	
	/**
	 * Every id gets the same destination and speed, so the artifacts converge on one point.
	 */
	public void moveTo(ArrayList<String> ids, Point3d destination, double speedInKPH) {
		for (String id : ids) {
			moveTo(id,destination,speedInKPH);
		}
	}
	
	public void moveTo(ArrayList<String> ids, Point3d destination, Double speedInKPH) {
		moveTo(ids,destination,speedInKPH.doubleValue());
	}
	
	public void moveAlongPath(String id, ArrayList<Point3d> path, double speedInKPH) {
		try {
			// Copies the path, so taking waypoints never changes the caller's list; the list
			// overload gives each id its own copy.
			ArrayList<Point3d> pathCopy = new ArrayList<Point3d>(path);
			// An empty path throws IndexOutOfBoundsException here, which is caught and printed,
			// and nothing is changed.
			updateAttribute(id,"destination",pathCopy.get(0));
			pathCopy.remove(0);
			if (pathCopy.size() != 0)
				updateAttribute(id,"path",pathCopy);
			updateAttribute(id,"speedInKPH",speedInKPH);
			synchronized(movingArtifacts) {
				if (!movingArtifacts.contains(id))
					movingArtifacts.add(id);
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void moveAlongPath(String id, ArrayList<Point3d> path, Double speedInKPH) {
		moveAlongPath(id,path,speedInKPH.doubleValue());
	}
	
	public void moveAlongPath(ArrayList<String> ids, ArrayList<Point3d> path, double speedInKPH) {
		for (String id : ids)
			moveAlongPath(id,path,speedInKPH);
	}
	
	public void moveAlongPath(ArrayList<String> ids, ArrayList<Point3d> path, Double speedInKPH) {
		moveAlongPath(ids,path,speedInKPH.doubleValue());
	}
	
	/**
	 * Every unordered pair in the list is checked each tick against the listener's range.
	 */
	public void monitorRangeRelations(ArrayList<String> artifacts, ConnectivityListener listener) {
		synchronized(connectivitySets) {
			connectivitySets.put(listener,artifacts);
		}
	}
	
	public void monitorRangeAlerts(ArrayList<String> artifacts, RangeAlertListener listener) {
		synchronized(rangeAlertSets) {
			rangeAlertSets.put(listener,artifacts);
		}
	}
	
	/**
	 * Wraps the range and address in a RemoteRangeAlertListener, which is then registered like a
	 * local listener.
	 */
	public void monitorRangeAlerts(ArrayList<String> artifacts, Double range, TCPAddress listenerAddress) {
		RemoteRangeAlertListener remoteListener = new RemoteRangeAlertListener(range, listenerAddress);
		
		synchronized(rangeAlertSets) {
			System.out.println("adding range alert for " + artifacts);
			rangeAlertSets.put(remoteListener,artifacts);
		}
	}
	
	public void addVisualizerMouseListener(TCPAddress listenerAddress) {
		RemoteVisualizerMouseListener remoteListener = new RemoteVisualizerMouseListener(listenerAddress);
		
		addVisualizerMouseListener(remoteListener);
	}
	
	/**
	 * Ignored when no panel is set yet, so setVisualizerPanel must come first.
	 */
	public void addVisualizerMouseListener(VisualizerMouseListener v)
	{
		if (visualizerPanel != null)
			visualizerPanel.addVisualizerMouseListener(v);
	}
	
	/**
	 * A second registration under the same id replaces the earlier address.
	 */
	public void addMessageListener(String id, TCPAddress tcpAddress) {
		messageListeners.put(id,tcpAddress);
		System.out.println("added msgListener " + id + " at " + tcpAddress);
	}
	
	public void updateConnectivity() {
		// loop through all of the monitored connectivity sets
		synchronized(connectivitySets) {
		for (ConnectivityListener listener : connectivitySets.keySet()) {
			ArrayList<String> ids = connectivitySets.get(listener);

			// Bounds i < size-1 and j > i visit each pair once; for three ids that is (0,1), (0,2)
			// and (1,2). Lists with fewer than two ids do nothing.
			for (int i=0; i<(ids.size()-1); i++) {

				String id1 = ids.get(i);

				// try to get the first artifact
				Object node = get(id1);

				if (node != null) {
					Object position = ((Hashtable)node).get("position");
					if (position != null) {
						Point3d currentLocation = (Point3d)position;

						for (int j=(i+1); j<ids.size(); j++) {

							// try to get the second artifact
							String id2 = ids.get(j);
							Object node2 = get(id2);

							if (node2 != null) {

								Object position2 = ((Hashtable)node2).get("position");

								if (position2 != null) {

									Point3d testLocation = (Point3d)position2;

									// Distance is horizontal only, with z ignored, and uses the
									// first artifact's latitude. Example: 0.01 degrees of latitude
									// apart gives 1.11 km, which is in range for a range of 1.2.
									double deltaX = (testLocation.x-currentLocation.x)*kmPerLon(currentLocation.y);
									double deltaY = (testLocation.y-currentLocation.y)*KM_PER_LAT;

									Vector2d rangeVector = new Vector2d(deltaX,deltaY);	            

									// The comparison is inclusive, so a distance exactly equal to
									// the range counts as in range. Range is in kilometres.
									if (rangeVector.length() <= listener.getRange()) {
										listener.inRange(id1, id2);
									}

									else {
										listener.outOfRange(id1,id2);
									}
								}
							}
						}
					}
				}
			}
		}
		}
	}

	
	/**
	 * The first id in each list is the anchor, and every later id is measured against it. The
	 * anchor must hold a Point3d, while the others may hold a Point3d or a Point2d. An artifact with
	 * another position type is skipped, and so is a set whose anchor has one.
	 */
	public void updateRangeAlerts() {
		synchronized(rangeAlertSets) {

			// loop through all of the monitored range sets
			for (RangeAlertListener listener : rangeAlertSets.keySet()) {
				ArrayList<String> ids = rangeAlertSets.get(listener);

				// get currentLocation
				String id1 = ids.get(0);

				// If the anchor is missing or has no position, the whole set is skipped this tick.
				if (get(id1) != null && get(id1).get("position") != null) {

					Object currentLocationObject = get(id1).get("position");

					if (currentLocationObject instanceof Point3d) {

						Point3d currentLocation = (Point3d)get(id1).get("position");

						double currentX = currentLocation.x;
						double currentY = currentLocation.y;

						// Starts at 1 so the anchor is never measured against itself.
						for (int i=1; i<ids.size(); i++) {
							String id2 = ids.get(i);

							Hashtable artifact = get(id2);

							if (artifact != null) {
								Object value = artifact.get("position");
								if (value != null) {

									double testX = 0;
									double testY = 0;

									if (value instanceof Point3d) {
										Point3d testLocation = (Point3d)value;
										testX = testLocation.x;
										testY = testLocation.y;
									}

									else if (value instanceof Point2d) {
										Point2d testLocation = (Point2d)value;
										testX = testLocation.x;
										testY = testLocation.y;
									}

									else {
										System.out.println("testLocation not a valid position type: " + value.getClass());
										continue;
									}

									// Example: a point 0.005 degrees of latitude from the anchor
									// is 0.005 * 111 = 0.555 km away, which is out of range for a
									// 0.5 km listener.
									double deltaX = (testX-currentX)*kmPerLon(currentY);
									double deltaY = (testY-currentY)*KM_PER_LAT;

									Vector2d rangeVector = new Vector2d(deltaX,deltaY);	            

									if (rangeVector.length() <= listener.getRange()) {
										listener.inRange(id2);
									}

									else {
										listener.outOfRange(id2);
									}
								}
							}
						}

					}
					else {
						if (currentLocationObject != null)
							System.out.println("currentLocationObject " + id1 + " is not a valid position type: " + currentLocationObject.getClass());
						continue;
					}
				}
			}
		}
	}
	
	/**
	 * Runs on the simulation thread. Live lines are refreshed or expired first, and then queued
	 * messages get new line artifacts, so a new line is first refreshed on the following tick.
	 */
	public void updateMessages() {
		long now = System.currentTimeMillis();
		
		ArrayList<Message> remainingMessages = new ArrayList<Message>();
		
		// process current messages
		synchronized(currentMessages) {
						
			for (Message message : currentMessages) {
			
				// Expiry counts from the moment sendMessage built the message, not from when its
				// line was drawn.
				if ((now - message.start) >= message.duration) {
					remove(message.id);
				}
				else {
					// The line is anchored at the sender, with vertices relative to it, and
					// rebuilt each tick so it follows moving endpoints. Sender (1,2,0) and
					// receiver (1.5,2,0) give points (0,0,0) and (0.5,0,0).
					ArrayList positions = new ArrayList();
					positions.add(new Point3d(0,0,0));
					
					Point3d origin = (Point3d)get(message.sender).get("position");
					Point3d destination = (Point3d)get(message.receiver).get("position");
					
					positions.add(new Point3d(destination.x-origin.x,destination.y-origin.y,destination.z-origin.z));
					
					try {
						updateAttribute(message.id,"position",origin);
						updateAttribute(message.id,"shape_points",positions);
					}
					catch(Exception e) {
						e.printStackTrace();
					}
					
					remainingMessages.add(message);
				}
			}
			
			// Messages that expired are left out of the new list.
			currentMessages = remainingMessages; 
		}
		
		// process new messages
		synchronized(pendingMessages) {
		
			for (Message message : pendingMessages) {
				ArrayList positions = new ArrayList();
				positions.add(new Point3d(0,0,0));
				
				Point3d origin = (Point3d)get(message.sender).get("position");
				Point3d destination = (Point3d)get(message.receiver).get("position");
				
				positions.add(new Point3d(destination.x-origin.x,destination.y-origin.y,destination.z-origin.z));
				
				Artifact polyline = VisualizerFactory.createSurfaceLine(message.id, origin, positions, message.color, 1.0);
				
				try {
					add(polyline);
					// A message becomes current only if its artifact was added; pending entries
					// are cleared either way, so a failed add drops the message.
					currentMessages.add(message);
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			pendingMessages.clear(); 
		}
	}
	
	/**
	 * Only queues the message. Both ids must name artifacts whose "position" is a Point3d by the
	 * time the thread processes it.
	 */
	public void sendMessage(String sender, String receiver, Color color) {
		Message message = new Message(sender,receiver,color);
		synchronized(pendingMessages) {
			pendingMessages.add(message);
		}
	}
	
	public void sendMessage(String sender, String receiver, String message) throws UnknownReceiverException {
		synchronized(messageListeners) {
			Vector parameters = new Vector();
			parameters.add(sender);
			parameters.add(message);
			RemoteRequest r = new RemoteRequest("receiveMessage",parameters);
			
			// "all" matches in any case and sends to every registered listener, and it never
			// throws even when none are registered.
			if (receiver.equalsIgnoreCase("all")) {
				for (TCPAddress tcpAddress : messageListeners.values()) {
					RemoteConnection rc = new RemoteConnection(tcpAddress.host,tcpAddress.port);
					try {
						rc.SendObject(r);
					}
					catch(Exception ex) {
						ex.printStackTrace();
					}
				}
			}
			else {
				// Other receivers are looked up by exact id. Send failures are printed rather than
				// thrown, and only an unregistered id raises UnknownReceiverException.
				TCPAddress tcpAddress = messageListeners.get(receiver); 
				
				if (tcpAddress != null) {
					RemoteConnection rc = new RemoteConnection(tcpAddress.host,tcpAddress.port);
					try {
						rc.SendObject(r);
					}
					catch(Exception ex) {
						ex.printStackTrace();
					}
				}
				else {
					throw new UnknownReceiverException("Unknown receiver: " + receiver);
				}
			}
		}
	}
	
	/**
	 * Counter shared by all Message instances, giving ids msg_1, msg_2 and so on.
	 */
	private static Integer messageID = 0;
	class Message {
		public String id;
		public String sender;
		public String receiver;
		public Color color;
		public long start;
		public long duration;
		Message(String sender,String receiver, Color color) {
			synchronized(messageID) {
				messageID++;
				id = "msg_"+messageID;
			}
			this.sender = sender;
			this.receiver = receiver;
			this.color = color;
			start = System.currentTimeMillis();
			// A message line stays visible for 500 ms after it is created.
			duration = 500;
		}
	}
	
	public static BufferedImage getFramedImage(String fileName, Color borderColor) {
		BufferedImage originalImage = null;
		BufferedImage framedImage = null;

		try {
			originalImage = ImageIO.read(new File(fileName));

			int border = 2;

			// The output is widened by 2*border on each axis: a 100x80 image becomes 104x84.
			framedImage = new BufferedImage(originalImage.getWidth()+2*border,originalImage.getHeight()+2*border,
					BufferedImage.TYPE_INT_ARGB);

			for (int i=0; i<framedImage.getWidth(); i++) {
				for (int j=0; j<framedImage.getHeight(); j++) {
					// Pixels in the outer 2-pixel band take the border colour, and the others copy
					// the source pixel at (i-2, j-2). For a 100-pixel-wide image, columns 0-1 and
					// 102-103 are border.
					if (i<border || i>= originalImage.getWidth()+border || j<border || j>=originalImage.getHeight()+border) {
						framedImage.setRGB(i, j, borderColor.getRGB());
					}
					else {
						framedImage.setRGB(i, j, originalImage.getRGB(i-border,j-border));
					}
				}
			}

		}
		catch(IOException ex) {
			// If reading fails with IOException, the method returns null.
			System.out.println("trouble opening " + fileName);
			ex.printStackTrace();
		}

		return framedImage;
	}
	
	private static void demoAddingTextBox(DataModel dataModel, Dimension d, String text)
		throws Exception
	{
		// Later demo steps change the text through the fixed id "textBox", so this step must run
		// first.
		Artifact textBox = VisualizerFactory.createTextBox("textBox",
				new Point(0,0),
				new Color(0f, 0f, 0f,.5f),
				Color.WHITE,
				Color.black,
				d.width,
				d.height/10,
				text, "Arial", 18,
				0);

		dataModel.add(textBox);
		Thread.sleep(1000);
		
	}
	
	private static void updateText(DataModel dataModel, String text)
		throws Exception
	{
		dataModel.updateAttribute("textBox", "text", text);
	}

	private static void demoChangingView(Simulator simulator, VisualizerPanel visualizerPanel)
		throws Exception
	{
		updateText(simulator, "This is an example of changing the view");
		Thread.sleep(1000);
		visualizerPanel.changeView(LA, 90, 50);

		Thread.sleep(2000);
	}
	
	private static void demoCreatingSomeUnits(Simulator simulator)
		throws Exception
	{
		updateText(simulator, "Now we will add some units");
		Thread.sleep(1000);

		// ATH, CIM and UAV each sit 0.008 degrees of longitude west of the previous unit, about
		// 0.008 * 111 * cos(34.2126°) ≈ 0.73 km at this latitude.
		Point3d offset = new Point3d(-.008,0,0);
		Point3d HQlocation = new Point3d(LA.x,LA.y,0);
		
		Artifact hq = VisualizerFactory.createIcon("HQ", HQlocation, "./images/6-7US.png", 0.5);
		simulator.add(hq);

		Point3d ATHlocation = new Point3d(HQlocation);
		ATHlocation.add(offset);
		Artifact ath = VisualizerFactory.createIcon("ATH", ATHlocation, "./images/ArmoredTrackedHeavy.png", 0.5);
		simulator.add(ath);

		Point3d CIMlocation = new Point3d(ATHlocation);
		CIMlocation.add(offset);
		Artifact cim = VisualizerFactory.createIcon("CIM", CIMlocation, "./images/CombatInfantryMotorized.png", 0.5);
		simulator.add(cim);

		Point3d UAVlocation = new Point3d(CIMlocation);
		UAVlocation.add(offset);

		Artifact uav = VisualizerFactory.createIcon("UAV", UAVlocation, "./images/UAV.png", 0.5);
		simulator.add(uav);

		Point3d UGSlocation = new Point3d(UAVlocation);

		// UGS is placed 0.012 degrees east and 0.008 degrees south of UAV.
		Point3d ugsOffset = new Point3d(.012,-.008,0);
		UGSlocation.add(ugsOffset);

		Artifact ugs = VisualizerFactory.createIcon("UGS", UGSlocation, "./images/UGS.png", 0.5);
		simulator.add(ugs);

		// and a circle to represent the sensor range of the UGS
		Artifact ugsRange = VisualizerFactory.createCircle("UGS_range_good",
				UGSlocation,
				700, 
				new Color(0,1,0,.2f),
				new Color(0,1,0,.6f), 
				2.0);
		simulator.add(ugsRange);

		Thread.sleep(2000);
	}
	
	private static void demoChangingPosition(Simulator simulator)
		throws Exception
	{
		updateText(simulator, "Here we demonstrate changing position of a unit instantly");
		Thread.sleep(1000);
		// Moves HQ 0.005 degrees of latitude south, about 0.555 km.
		Point3d location = new Point3d(LA.x,LA.y-.005,0);
		simulator.jumpTo("HQ", location);
		
		Thread.sleep(2000);
	}
	
	private static void demoMovingUnits(Simulator simulator)
		throws Exception
	{
		updateText(simulator, "Here we demonstrate moving units at different speeds");
		Thread.sleep(1000);

		Point3d ATHlocation = simulator.getPosition("ATH");
		// Both units head 0.01 degrees south, about 1.11 km. At timeScale 5, ATH at 35 kph takes
		// about 1.11/35 h / 5 ≈ 23 s, and CIM at 60 kph about 13 s.
		Point3d ATHlocation2 = new Point3d(ATHlocation.x,ATHlocation.y-.01,ATHlocation.z);
		simulator.moveTo("ATH", ATHlocation2, 35);
		Point3d CIMlocation = simulator.getPosition("CIM");
		Point3d CIMlocation2 = new Point3d(CIMlocation.x,CIMlocation.y-.01,CIMlocation.z);
		simulator.moveTo("CIM", CIMlocation2, 60);
		
		Thread.sleep(2000);
	}
	
	private static void demoMovingUnitsAlongPath(Simulator simulator)
		throws Exception
	{
		updateText(simulator, "Here we demonstrate moving a unit along a set of waypoints");
		Thread.sleep(1000);

		ArrayList<Point3d> path = new ArrayList<Point3d>();
		Point3d UAVlocation = simulator.getPosition("UAV");
		Point3d UAVlocation1a = new Point3d(UAVlocation.x+.0015,UAVlocation.y-.001,UAVlocation.z);
		path.add(UAVlocation1a);
		Point3d UAVlocation1b = new Point3d(UAVlocation.x-.0015,UAVlocation.y-.002,UAVlocation.z);
		path.add(UAVlocation1b);
		Point3d UAVlocation2 = new Point3d(UAVlocation.x,UAVlocation.y-.01,UAVlocation.z);
		path.add(UAVlocation2);

		Point3d UAVlocation3 = new Point3d(UAVlocation2.x+.02,UAVlocation2.y,UAVlocation.z);
		path.add(UAVlocation3);
		Point3d UAVlocation4 = new Point3d(UAVlocation3.x,UAVlocation3.y+.01,UAVlocation.z);
		path.add(UAVlocation4);
		// UAVlocation6 has the same coordinates as UAVlocation2, so the last four legs trace a
		// closed rectangle.
		Point3d UAVlocation5 = new Point3d(UAVlocation4.x-.02,UAVlocation4.y,UAVlocation.z);
		path.add(UAVlocation5);
		Point3d UAVlocation6 = new Point3d(UAVlocation5.x,UAVlocation5.y-.01,UAVlocation.z);
		path.add(UAVlocation6);


		simulator.moveAlongPath("UAV", path, 225);

		Thread.sleep(2000);
	}
	
	private static void demoTrackingUnits(Simulator simulator)
		throws Exception
	{
		updateText(simulator, "Now we demonstrate tracking a moving a unit");
		Thread.sleep(1000);

		ArtifactTracker athTracker = new ArtifactTracker("ATH", 2000,simulator);
		athTracker.startTracking();

		Thread.sleep(3000);
	}
	
	private static void demoRangeAlert(Simulator simulator)
		throws Exception
	{
		updateText(simulator, "Now we will demonstrate range alerts between HQ and UAV");
		Thread.sleep(1000);

		// UAV is first in the list, so it is the anchor, and HQ is the only id measured against
		// it.
		RangeAlertListener listener = new SensorRangeListener(simulator,"HQ",.5);
		ArrayList<String> ids = new ArrayList<String>();
		ids.add("UAV");
		ids.add("HQ");
		simulator.monitorRangeAlerts(ids, listener);

		Thread.sleep(3000);
	}
	
	private static void demoMovingRelative(Simulator simulator)
		throws Exception
	{
		updateText(simulator, "Now we will demonstrate adding objects relative to other objects which may be moving");
		Thread.sleep(1000);
		Artifact circle = VisualizerFactory.createCircle("CIM_range",
				new Point3d(),
				300, 
				new Color(0,0,1,.2f),
				new Color(0,0,1,.6f), 
				2.0);
		simulator.addRelative(circle, "CIM");

		Thread.sleep(2000);
	}
	
	private static void demoStackingImages(Simulator simulator, VisualizerPanel visualizerPanel)
		throws Exception
	{
		updateText(simulator, "Now we will demonstrate stacking images");
		visualizerPanel.flyToView(LA, 90,0);
		Thread.sleep(4000);
		
		visualizerPanel.addVisualizerMouseListener(new ThumbnailMouseListener(simulator));
		
		Point3d location2 = simulator.getPosition("UGS");
		Point3d thumbnaillocation = new Point3d(location2);
		Point3d offset = new Point3d(.007,.007,0);
		thumbnaillocation.add(offset);

		Color borderColor = new Color(0,1,0,.6f);

		BufferedImage thumbnailImage = getFramedImage("./images/t_044_11A.jpg", borderColor);

		Artifact thumbnail = VisualizerFactory.createIcon("t_044_11A", thumbnaillocation, thumbnailImage, 2.0);
		simulator.add(thumbnail);

		// Each later thumbnail is raised by this much in z above the previous one, giving z values
		// from 0 to 1500 over the six images.
		double stackHeight = 300;

		Point3d thumbnaillocation2 = new Point3d(thumbnaillocation);
		offset = new Point3d(0,0,stackHeight);
		thumbnaillocation2.add(offset);

		borderColor = new Color(0,0,1,.6f);

		Artifact thumbnail2 = VisualizerFactory.createIcon("t_045_12A", thumbnaillocation2, getFramedImage("./images/t_045_12A.jpg", borderColor), 2.0);
		simulator.add(thumbnail2);

		Point3d thumbnaillocation3 = new Point3d(thumbnaillocation2);
		offset = new Point3d(0,0,stackHeight);
		thumbnaillocation3.add(offset);

		borderColor = new Color(0,1,0,.6f);

		Artifact thumbnail3 = VisualizerFactory.createIcon("t_046_13A", thumbnaillocation3, getFramedImage("./images/t_046_13A.jpg", borderColor), 2.0);
		simulator.add(thumbnail3);

		Point3d thumbnaillocation4 = new Point3d(thumbnaillocation3);
		offset = new Point3d(0,0,stackHeight);
		thumbnaillocation4.add(offset);

		borderColor = new Color(0,0,1,.6f);

		Artifact thumbnail4 = VisualizerFactory.createIcon("t_047_14A", thumbnaillocation4, getFramedImage("./images/t_047_14A.jpg", borderColor), 2.0);
		simulator.add(thumbnail4);

		Point3d thumbnaillocation5 = new Point3d(thumbnaillocation4);
		offset = new Point3d(0,0,stackHeight);
		thumbnaillocation5.add(offset);

		borderColor = new Color(0,1,0,.6f);

		Artifact thumbnail5 = VisualizerFactory.createIcon("t_048_15A", thumbnaillocation5, getFramedImage("./images/t_048_15A.jpg", borderColor), 2.0);
		simulator.add(thumbnail5);

		Point3d thumbnaillocation6 = new Point3d(thumbnaillocation5);
		offset = new Point3d(0,0,stackHeight);
		thumbnaillocation6.add(offset);

		borderColor = new Color(1,1,0,.6f);

		Artifact thumbnail6 = VisualizerFactory.createIcon("t_049_16A", thumbnaillocation6, getFramedImage("./images/t_049_16A.jpg", borderColor), 2.0);
		simulator.add(thumbnail6);

		Thread.sleep(5000);
		
		visualizerPanel.flyToView(LA, 90,50);
		Thread.sleep(3000);
	}
	
	private static void demoConnectivityListener(Simulator simulator)
		throws Exception
	{
		updateText(simulator, "Now we will demonstrate a range based connectivity listener");
		Thread.sleep(1000);
		// Checks the pairs UAV-HQ, UAV-UGS and HQ-UGS against a 1.2 km range.
		ConnectivityListener listener = new NetworkConnectivityListener(simulator,1.2);
		ArrayList<String> ids = new ArrayList<String>();
		ids.add("UAV");
		ids.add("HQ");
		ids.add("UGS");
		simulator.monitorRangeRelations(ids, listener);


		Thread.sleep(6000);
	}
	
	/**
	 * x = -118.2076 degrees longitude, y = 34.2126 degrees latitude and z = 9000; the demos use it
	 * as the view target and as the base for HQ's position, with z set to 0 there.
	 */
	private static Point3d LA = new Point3d(-118.2076, 34.2126, 9000);
	
	public static void main(String[] args) 
	{
		final Dimension d = Toolkit.getDefaultToolkit().getScreenSize();

		VisualizerConfiguration vc = new VisualizerConfiguration();
		// This constructor does not start the thread, so simulator.start() is called after the
		// frame is shown.
		Simulator simulator = new Simulator();
		simulator.setTimeScale(5.0);
		VisualizerPanel visualizerPanel = VisualizerFactory.getVisualizer(vc, simulator);
		visualizerPanel.setPreferredSize(d);

		// add Visualizer to a Swing frame
		final JFrame frame = new JFrame("Force Simulation Demo");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		frame.getContentPane().add(visualizerPanel, java.awt.BorderLayout.CENTER);
		frame.pack();
		frame.setResizable(true);
		frame.setVisible(true);
		
		try {
			Thread.sleep(1000);
			// start the simulation thread
			simulator.start();
			
			// The steps run in order on the main thread, and later steps rely on the text box and
			// units created by earlier ones.
			demoAddingTextBox(simulator, d, "This is an example simulation using WorldWind");
			
			demoChangingView(simulator, visualizerPanel);
			
			demoCreatingSomeUnits(simulator);
			
			demoChangingPosition(simulator);
			
			demoMovingUnits(simulator);
			
			demoMovingUnitsAlongPath(simulator);
			
			demoMovingRelative(simulator);
			
			demoTrackingUnits(simulator);
				
			demoRangeAlert(simulator);
			
			demoConnectivityListener(simulator);
			
			demoStackingImages(simulator, visualizerPanel);
			
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
