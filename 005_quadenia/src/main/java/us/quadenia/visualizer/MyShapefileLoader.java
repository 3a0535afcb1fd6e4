/*
 * Extends the World Wind ShapefileLoader to keep only polygon records whose land use attribute
 * parses to an integer in a sorted list of included codes, both configurable by system properties.
 * Each kept record gets a copy of the shape attributes, colored by its code's index in that list.
 * It then becomes either a flat SurfacePolygons or one or more ExtrudedPolygon shapes, depending
 * on a height chosen per code. Each created shape is mapped to its DBase record in atable, so
 * getShapeAttributeValue can look up values by shape.
 */
package us.quadenia.visualizer;

import gov.nasa.worldwind.avlist.AVKey;
import gov.nasa.worldwind.formats.shapefile.DBaseRecord;
import gov.nasa.worldwind.formats.shapefile.ShapefileRecord;
import gov.nasa.worldwind.formats.shapefile.ShapefileRecordPolygon;
import gov.nasa.worldwind.geom.Sector;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.ExtrudedPolygon;
import gov.nasa.worldwind.render.Material;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.render.ShapeAttributes;
import gov.nasa.worldwind.render.SurfacePolygons;
import gov.nasa.worldwind.util.VecBuffer;
import gov.nasa.worldwind.util.WWMath;
import gov.nasa.worldwindx.examples.util.ShapefileLoader;

import java.awt.Color;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Random;

/**
 * Shapefile loader that colors and optionally extrudes polygons by their land use code.
 *
 */
public class MyShapefileLoader extends ShapefileLoader
{

   /**
    * The table is keyed by shape object. Nothing in this class removes entries, so it holds every
    * shape this loader creates.
    */
   private Hashtable<Renderable, DBaseRecord> atable = new Hashtable<Renderable, DBaseRecord>(1000);
   String landUseAttributeName = "LANDUSE15_";
   int[] includedLandUseCodes = 
   {
      5,
      8
   };
   // Colors are assigned by index into the sorted included land use codes
   Material[] landUseColors =
   {
      Material.BLUE, Material.ORANGE, Material.CYAN, Material.YELLOW, Material.RED, Material.WHITE, Material.GREEN, Material.LIGHT_GRAY
   };

   public MyShapefileLoader()
   {
      setNumPolygonsPerLayer( 200000 );
      // The system property replaces the default name at construction. The setter below can change
      // it later, which affects only records processed afterward.
      landUseAttributeName = System.getProperty("landUseAttributeName", landUseAttributeName);
      String luCodesStr = System.getProperty("includedLandUseCodes");
      if (luCodesStr != null && luCodesStr.length() > 0)
      {
         String[] luCodes = luCodesStr.split("[,]");
         includedLandUseCodes = new int[luCodes.length];
         // Random colors replace the whole palette only when there are more codes than the eight
         // default colors. With eight or fewer codes, the default colors are used by position.
         // Each entry must be a plain integer with no spaces, or Integer.valueOf throws
         // NumberFormatException out of the constructor.
         boolean redoColors = (luCodes.length > landUseColors.length);
         if (redoColors)
            landUseColors = new Material[luCodes.length];
         Random rnd = new Random(System.currentTimeMillis());
         for (int i = 0; i < luCodes.length; ++i)
         {
            includedLandUseCodes[i] = Integer.valueOf(luCodes[i]);
            if (redoColors)
               landUseColors[i] = new Material(new Color(rnd.nextInt(254), rnd.nextInt(254), rnd.nextInt(254)));
         }
      }
      // The sort is required by the binarySearch in createPolygon. Its positions also pick the
      // colors, so the property "12,3" becomes [3,12] and code 12 gets landUseColors[1].
      Arrays.sort(includedLandUseCodes);

   } // MyShapefileLoader ctor
   
   /**
    * Get the attributes of a shape.
    *
    * @param shape         The shape that you are looking for attributes of
    * @param attributeId   The id of the attribute that you are looking for
    * @return A string containing the value of the attribute.
    */
   public String getShapeAttributeValue(Renderable shape, String attributeId)
   {
      // The method returns "" both when the shape is unknown and when the attribute is missing or
      // null, so callers cannot tell these cases from an empty value.
      DBaseRecord record = this.atable.get(shape);
      if (record != null)
      {
         Object value = record.getValue(attributeId);
         if (value != null)
            return value.toString();
      }
      return "";
   }

   @Override
   protected void createPolygon( ShapefileRecord record, ShapeAttributes attrs, RenderableLayer layer) {

      Object landUse = record.getAttributes().getValue(landUseAttributeName);
      if (landUse != null)
      {
         // A non-integer land use value skips this record.
         int lucode;
         try
         {
            lucode = Integer.valueOf(landUse.toString());
         }
         catch (NumberFormatException e)
         {
            return;
         }
         // A negative result means the code is not included and the record is dropped. With the
         // defaults [5,8], code 8 gives index 1 and is drawn in ORANGE.
         int luIdx = Arrays.binarySearch(includedLandUseCodes, lucode );
         if (luIdx >= 0)
         {
            ShapeAttributes sattrs = attrs.copy();
            sattrs.setOutlineWidth(0.25);
            sattrs.setInteriorMaterial(landUseColors[luIdx]);
            sattrs.setOutlineMaterial(landUseColors[luIdx]);

            // Extrusion height per land use code; zero means a flat surface polygon
            double height = 0.0;
            // This check runs only for codes that passed the binarySearch. None of these codes
            // equals 5 or 8, so with the default list every polygon stays flat at height 0.
            if (lucode == 0x54 || lucode == 0x53 || lucode == 0x20) 
            {
               height = 1000.0;
            } else if (lucode == 0x47) 
            {
               height = 300;
            } else if (lucode == 0x49 || lucode == 0x4e) 
            {
               height = 2500.0;
            }

            // The record is mapped to the returned shape; createPolygon2 maps every extruded polygon
            // it creates.
            Renderable r = createPolygon2(record, sattrs, layer, height);
            atable.put(r, record.getAttributes());
         }
      }

   } // createPolygon
   
   protected Renderable createPolygon2(ShapefileRecord record, ShapeAttributes attrs,
           RenderableLayer layer, double height) {
      // Any non-zero height, including a negative one, takes the extruded branch.
      if (height != 0)
      {
         ExtrudedPolygon ep = new ExtrudedPolygon(height);
         ep.setAttributes(attrs);
         ep.setSideAttributes(attrs);
         layer.addRenderable(ep);
         atable.put(ep, record.getAttributes());

         // Each part of the compound point buffer is one ring, and its winding order decides its
         // role.
         for (int i = 0; i < record.getNumberOfParts(); i++) {
            VecBuffer buffer = record.getCompoundPointBuffer().subBuffer(i);
            // Each clockwise ring is an outer boundary. The first one fills the polygon created
            // above, and each later one starts a new ExtrudedPolygon with the same attributes.
            // Counter-clockwise rings become holes of the most recently created polygon. Example:
            // parts CW, CCW, CW give two polygons, with the hole in the first.
            if (WWMath.computeWindingOrderOfLocations(buffer.getLocations()).equals(AVKey.CLOCKWISE)) {
               if (!ep.getOuterBoundary().iterator().hasNext()) {
                  ep.setOuterBoundary(buffer.getLocations());
               } else {
                  ep = new ExtrudedPolygon(height);
                  ep.setAttributes(attrs);
                  ep.setSideAttributes(attrs);
                  ep.setOuterBoundary(buffer.getLocations());
                  layer.addRenderable(ep);
                  atable.put(ep, record.getAttributes());
               }
            } else {
               ep.addInnerBoundary(buffer.getLocations());
            }
         }

         // Only the last polygon created is returned; the earlier ones are reachable through
         // atable and the layer.
         return ep;
      } else
      {
         // The flat branch casts to ShapefileRecordPolygon for the bounding rectangle, so the
         // record must be of that type. All parts go into one shape covering that sector.
         SurfacePolygons shape = new SurfacePolygons(
                 Sector.fromDegrees(((ShapefileRecordPolygon) record).getBoundingRectangle()),
                 record.getCompoundPointBuffer());

         shape.setAttributes(attrs);
         shape.setWindingRule(AVKey.CLOCKWISE);
         shape.setPolygonRingGroups(new int[]{0});
         shape.setPolygonRingGroups(new int[]{0});

         layer.addRenderable(shape);
         return shape;
      }
   } // createPolygon2

   public String getLandUseAttributeName()
   {
      return landUseAttributeName;
   }

   public void setLandUseAttributeName(String landUseAttributeName)
   {
      this.landUseAttributeName = landUseAttributeName;
   }

} // MyShapefileLoader
