/*
 * Loads shapefiles through MyShapefileLoader and checks the shapes in the resulting
 * RenderableLayer. It covers each record's land-use code and description attributes, the interior
 * color chosen per code, and skipping a record whose code is not an integer. It also checks that a
 * record with code 84, when listed in the includedLandUseCodes system property, becomes one
 * ExtrudedPolygon of height 1000 per outer ring.
 */
package us.quadenia.visualizer;

import static org.junit.jupiter.api.Assertions.*;

import gov.nasa.worldwind.formats.shapefile.Shapefile;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.ExtrudedPolygon;
import gov.nasa.worldwind.render.Material;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.render.SurfacePolygons;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MyShapefileLoaderTest
{
    /**
     * Copies the renderables in layer order, so tests can index shapes by their record order.
     */
    static List<Renderable> load(MyShapefileLoader loader, String path)
    {
        RenderableLayer layer = (RenderableLayer) loader.createLayerFromShapefile(new Shapefile(new File(path)));
        List<Renderable> shapes = new ArrayList<Renderable>();
        layer.getRenderables().forEach(shapes::add);
        return shapes;
    }

    @AfterEach
    void clearCodes()
    {
        System.clearProperty("includedLandUseCodes");
    }

    @Test
    void exampleLandUseShapesCarryTheirCodeAndDescription()
    {
        MyShapefileLoader loader = new MyShapefileLoader();
        List<Renderable> shapes = load(loader, "examples/landuse.shp");

        // examples/landuse.shp yields two shapes: code 5, Residential, drawn blue, and code 8
        // drawn orange.
        assertEquals(2, shapes.size());
        SurfacePolygons residential = (SurfacePolygons) shapes.get(0);
        assertEquals("5", loader.getShapeAttributeValue(residential, loader.getLandUseAttributeName()));
        assertEquals("Residential", loader.getShapeAttributeValue(residential, "DESCRIPT"));
        assertEquals(Material.BLUE, residential.getAttributes().getInteriorMaterial());
        assertEquals("8", loader.getShapeAttributeValue(shapes.get(1), "LANDUSE15_"));
        assertEquals(Material.ORANGE, ((SurfacePolygons) shapes.get(1)).getAttributes().getInteriorMaterial());
    }

    @Test
    void aRecordWithANonIntegerCodeIsSkipped()
    {
        MyShapefileLoader loader = new MyShapefileLoader();
        List<Renderable> shapes = load(loader, "src/test/resources/landuse-faults.shp");

        // With default settings, only the residential record of this file is drawn.
        assertEquals(1, shapes.size());
        assertEquals("residential", loader.getShapeAttributeValue(shapes.get(0), "DESCRIPT"));
    }

    @Test
    void eachOuterRingOfAnExtrudedRecordIsItsOwnPolygon()
    {
        // Listing 84 brings in a record that the default run leaves out, and its two outer rings
        // raise the count from one shape to three.
        System.setProperty("includedLandUseCodes", "5,84");
        MyShapefileLoader loader = new MyShapefileLoader();
        List<Renderable> shapes = load(loader, "src/test/resources/landuse-faults.shp");

        assertEquals(3, shapes.size());
        ExtrudedPolygon first = (ExtrudedPolygon) shapes.get(1);
        ExtrudedPolygon second = (ExtrudedPolygon) shapes.get(2);
        for (ExtrudedPolygon ring : List.of(first, second))
        {
            assertEquals(1000.0, ring.getHeight());
            assertEquals("84", loader.getShapeAttributeValue(ring, "LANDUSE15_"));
        }
        List<LatLon> outer = new ArrayList<LatLon>();
        second.getOuterBoundary().forEach(outer::add);
        assertEquals(5, outer.size());
        // Every point of the second ring lies at longitude 0.6 or more, which shows it holds only
        // its own ring's points and not both rings merged.
        for (LatLon location : outer)
            assertTrue(location.getLongitude().degrees >= 0.6 - 1e-9, location.toString());
    }
}
