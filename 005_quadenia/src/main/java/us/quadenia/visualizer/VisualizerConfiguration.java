package us.quadenia.visualizer;

import javax.vecmath.Point3d;

/**
 * VisualizerConfiguration is used to such 3D visualizer options as whether to
 * use an ellipsoid or flat globe.
 */
public class VisualizerConfiguration {

    public static enum WorldType {

        GLOBE, FLAT_GLOBE
    }

    public static enum WorldCoordinates {

        LAT_LON, XYZ, XY, YZ, XZ
    }
    /**
     * These public fields start with the defaults that the shorter constructors leave in place;
     * callers may also set them directly after construction.
     */
    public WorldType worldType = WorldType.GLOBE;
    public WorldCoordinates worldCoordinates = WorldCoordinates.LAT_LON;
    /**
     * Null here means no starting camera position is given.
     */
    public Point3d initialPosition = null;
    public boolean includeStatusBar = true;
    public boolean includeCompass = false;
    public boolean includePlaces = false;
    public boolean includeWorldMap = false;
    public boolean includePoliticalBoundaries = false;
    /**
     * Stays null unless a constructor that takes a path sets it.
     */
    public String PATH_TO_IMAGE_LIBRARY;
    public boolean OFFLINE = false;

    /**
     * Keeps every field at its declared default.
     */
    public VisualizerConfiguration() {
    }

    /**
     * This constructor presumes the default values for all but the particular
     * information being passed.
     * @param WT Type of the world for this visualizer.
     * @param WC Format for coordinates
     * @param initPos Initial position of the camera
     * @param includeStatusBar Include the status bar at the bottom of the view.
     * @param includeCompass Show the compass.
     * @param includePlaces Show the names of major places.
     * @param includeWorldMap Show a small world map in the corner.
     */
    public VisualizerConfiguration(WorldType WT, WorldCoordinates WC, Point3d initPos, boolean includeStatusBar, boolean includeCompass, boolean includePlaces, boolean includeWorldMap) {
        worldType = WT;
        worldCoordinates = WC;
        initialPosition = initPos;
        this.includeStatusBar = includeStatusBar;
        this.includeCompass = includeCompass;
        this.includePlaces = includePlaces;
        this.includeWorldMap = includeWorldMap;
    }

    /**
     * This constructor presumes the default values for all but the particular
     * information being passed and adds the path to the images lib.
     * @param WT Type of the world for this visualizer.
     * @param WC Format for coordinates
     * @param initPos Initial position of the camera
     * @param includeStatusBar Include the status bar at the bottom of the view.
     * @param includeCompass Show the compass.
     * @param includePlaces Show the names of major places.
     * @param includeWorldMap Show a small world map in the corner.
     * @param pathToImageLibrary Specify the path to the JNI image library on the local machine
     */
    public VisualizerConfiguration(WorldType WT, WorldCoordinates WC, Point3d initPos, boolean includeStatusBar, boolean includeCompass, boolean includePlaces, boolean includeWorldMap, String pathToImageLibrary) {
        // Chains to the seven-argument constructor so the path is the only extra field set here.
        this(WT, WC, initPos, includeStatusBar, includeCompass, includePlaces, includeWorldMap);
        PATH_TO_IMAGE_LIBRARY = pathToImageLibrary;
    }

    /**
     * Only the path and offline flag are set here; world type, coordinates and the include flags
     * keep their field defaults.
     */
    public VisualizerConfiguration(String pathToImageLibrary, boolean isOffline) {
        PATH_TO_IMAGE_LIBRARY = pathToImageLibrary;
        OFFLINE = isOffline;
        // Prints the path on every use of this constructor, including "null" when no path is
        // passed.
        System.out.println("Path to image library: " + PATH_TO_IMAGE_LIBRARY);
    }

    /**
     * This constructor presumes the default values for all but the particular
     * information being passed and adds the path to the images lib.
     * @param WT Type of the world for this visualizer.
     * @param WC Format for coordinates
     * @param initPos Initial position of the camera
     * @param includeStatusBar Include the status bar at the bottom of the view.
     * @param includeCompass Show the compass.
     * @param includePlaces Show the names of major places.
     * @param includeWorldMap Show a small world map in the corner.
     * @param pathToImageLibrary Specify the path to the JNI image library on the local machine
     * @param isOffline Whether the visualizer runs offline.
     */
    public VisualizerConfiguration(WorldType WT, WorldCoordinates WC, Point3d initPos, boolean includeStatusBar, boolean includeCompass, boolean includePlaces, boolean includeWorldMap, String pathToImageLibrary, boolean isOffline) {
        // Chains through the path constructor, so the offline flag is the last field written.
        this(WT, WC, initPos, includeStatusBar, includeCompass, includePlaces, includeWorldMap, pathToImageLibrary);
        OFFLINE = isOffline;
    }
}
