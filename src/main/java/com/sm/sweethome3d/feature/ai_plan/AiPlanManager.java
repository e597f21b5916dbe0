/*
 * Turns a wall plan written as JSON into walls of a home. initManager parses the embedded JSON
 * into the shared static currentRoot with Gson, prints it back and prints a few sample fields.
 * addPlanToHome then walks every design of the first floor, asks each plan wall for its home walls
 * and adds them to the given Home. initManager must run first: until a parse succeeds, currentRoot
 * is null and addPlanToHome only prints a message and returns. Only walls are added, so openings
 * appear as gaps between wall pieces.
 */
package com.sm.sweethome3d.feature.ai_plan;

import com.ralranor.sweethome3d.model.Home;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sm.sweethome3d.feature.ai_plan.models.Design;
import com.sm.sweethome3d.feature.ai_plan.models.Floor;
import com.sm.sweethome3d.feature.ai_plan.models.Root;
import com.sm.sweethome3d.feature.ai_plan.models.Wall;

import java.util.List;

public class AiPlanManager  {
    /**
     * A manager class responsible for integration of AIPlan components into the Sweethome Home 3D application.
     */


   private boolean useJson=true;

   /**
    * Shared between the two static methods: set by initManager and read by addPlanToHome, so every
    * caller sees the same plan.
    */
   private static Root currentRoot = null;

    /**
     * One floor with one design holding five walls; walls without an openings key parse with null
     * openings. Split by Wall.getListOfSweethomeWalls, they give 3 + 1 + 2 + 1 + 1 = 8 home walls.
     */
    private static String MOCK_JSON_STRING = "{\"floors\": [{\"designs\": [{\"name\": \"Studio\", \"walls\": ["
            // Front: two windows, so three solid stretches.
            + "{\"a\": {\"x\": 500, \"y\": 0}, \"b\": {\"x\": 1000, \"y\": 0}, \"thickness\": 10, \"balance\": 0.5, \"openings\": ["
            + "{\"refid\": \"window\", \"t\": 100, \"type\": \"window\", \"width\": 120, \"z_height\": 120, \"z\": 90, \"mirrored\": [0, 0]},"
            + "{\"refid\": \"window\", \"t\": 300, \"type\": \"window\", \"width\": 120, \"z_height\": 120, \"z\": 90, \"mirrored\": [0, 0]}]},"
            + "{\"a\": {\"x\": 1000, \"y\": 0}, \"b\": {\"x\": 1000, \"y\": 400}, \"thickness\": 10, \"balance\": 0.5},"
            // Back: one door, so two stretches.
            + "{\"a\": {\"x\": 1000, \"y\": 400}, \"b\": {\"x\": 500, \"y\": 400}, \"thickness\": 10, \"balance\": 0.5, \"openings\": ["
            + "{\"refid\": \"door\", \"t\": 200, \"type\": \"door\", \"width\": 90, \"z_height\": 210, \"z\": 0, \"mirrored\": [0, 0]}]},"
            + "{\"a\": {\"x\": 500, \"y\": 400}, \"b\": {\"x\": 500, \"y\": 0}, \"thickness\": 10, \"balance\": 0.5},"
            // Inside: a door at its start, so one stretch after it.
            + "{\"a\": {\"x\": 750, \"y\": 0}, \"b\": {\"x\": 750, \"y\": 400}, \"thickness\": 8, \"balance\": 0.5, \"openings\": ["
            + "{\"refid\": \"door\", \"t\": 0, \"type\": \"door\", \"width\": 90, \"z_height\": 210, \"z\": 0, \"mirrored\": [1, 0]}]}"
            + "]}]}]}";


    public static void initManager(){


        String jsonData = MOCK_JSON_STRING;
        // Pretty printing only changes the text written by toJson below; parsing is unaffected.
        Gson gson = new GsonBuilder().setPrettyPrinting().create(); // Use pretty printing for readability

        try {
             // If Gson throws on malformed text, the assignment does not happen and currentRoot
             // keeps its previous value, which is null on the first call.
             currentRoot = gson.fromJson(jsonData, Root.class);
            System.out.println("JSON parsed successfully!");


            // --- Re-serialize the root object back to JSON (optional, for verification) ---
            String outputJson = gson.toJson(currentRoot);
            System.out.println(outputJson);

            // --- Accessing Data Example ---
            if (currentRoot != null && currentRoot.getFloors() != null && !currentRoot.getFloors().isEmpty()) {
                Floor firstFloor = currentRoot.getFloors().get(0);
                if (firstFloor != null && firstFloor.getDesigns() != null && !firstFloor.getDesigns().isEmpty()) {
                    Design firstDesign = firstFloor.getDesigns().get(0);
                    System.out.println("\n--- Accessing Data Example ---");
                    System.out.println("First Design Name: " + firstDesign.getName());
                    if (firstDesign.getWalls() != null && !firstDesign.getWalls().isEmpty()) {
                        System.out.println("Number of walls in first design: " + firstDesign.getWalls().size());
                        Wall firstWall = firstDesign.getWalls().get(0);
                        System.out.println("First wall 'a' point: " + firstWall.getA());
                        if (firstWall.getOpenings() != null && !firstWall.getOpenings().isEmpty()) {
                            System.out.println("First opening in first wall type: " + firstWall.getOpenings().get(0).getType());
                        }
                    }
                }
            }


        } catch (Exception e) {
            System.err.println("Error parsing JSON: " + e.getMessage());
            e.printStackTrace();
        }

    }
    public static void addPlanToHome(Home home) {
        if (currentRoot == null) {
            System.out.println("No plan model to add to home.ERROR!!!");
            return;
        }
        // Reads only the first floor, so at least one floor with a non-null designs list is
        // expected; designs with no walls are skipped.
        for (Design design : currentRoot.getFloors().get(0).getDesigns()) {
            if (design.getWalls() != null &&  !design.getWalls().isEmpty()) {

                for (Wall wall : design.getWalls()) {
                    // One plan wall may yield several home walls, one per solid stretch between
                    // openings.
                    List<com.ralranor.sweethome3d.model.Wall> walls = wall.getListOfSweethomeWalls();
                    for (com.ralranor.sweethome3d.model.Wall sweetWall : walls) {
                        home.addWall(sweetWall);
                    }

                }
            }
        }

    }

}
