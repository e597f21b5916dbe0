/*
 * Checks the AI plan. After initManager, addPlanToHome must add one host wall for each solid
 * stretch between the openings of each plan wall. split shows how a single plan wall is cut. Walls
 * are compared as their rounded start and end points, written "x,y-x,y".
 */
package com.sm.sweethome3d.feature.ai_plan;

import com.google.gson.Gson;
import com.ralranor.sweethome3d.model.Home;
import com.ralranor.sweethome3d.model.Wall;
import com.sm.sweethome3d.TestEnvironment;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;

class AiPlanJobTest {

    @Test
    void planAddsOneWallPerSolidStretch() throws Exception {
        TestEnvironment.start();
        Home home = new Home();
        AiPlanManager.initManager();
        AiPlanManager.addPlanToHome(home);
        // Front wall with two windows, right wall, back wall with a door, left wall, inner wall
        // with a door at its start.
        assertEquals(List.of("500,0-600,0", "720,0-800,0", "920,0-1000,0", "1000,0-1000,400", "1000,400-800,400",
                "710,400-500,400", "500,400-500,0", "750,90-750,400"), ends(home.getWalls()));
        // The eighth wall, the inner one, must be 8 thick.
        assertEquals(8, home.getWalls().get(7).getThickness());
    }

    @Test
    void stretchesFollowTheWallAndSkipEmptyOnes() {
        // A slanted wall 500 long: the opening from 100 to 200 cuts it at (60,80) and (120,160).
        assertEquals(List.of("0,0-60,80", "120,160-300,400"), split("{'a': {'x': 0, 'y': 0}, 'b': {'x': 300, 'y': 400},"
                + "'openings': [{'t': 100, 'width': 100}]}"));
        // Touching openings leave nothing between them, one at the end leaves nothing after it.
        assertEquals(List.of("0,0-100,0", "250,0-300,0"), split("{'a': {'x': 0, 'y': 0}, 'b': {'x': 400, 'y': 0},"
                + "'openings': [{'t': 100, 'width': 80}, {'t': 180, 'width': 70}, {'t': 300, 'width': 100}]}"));
        // With no openings, the whole wall from 0 to 250 is one stretch.
        assertEquals(List.of("0,0-0,250"), split("{'a': {'x': 0, 'y': 0}, 'b': {'x': 0, 'y': 250}, 'openings': []}"));
    }

    private static List<String> split(String json) {
        // The JSON uses single quotes, which Gson reads because fromJson parses leniently.
        return ends(new Gson().fromJson(json, com.sm.sweethome3d.feature.ai_plan.models.Wall.class).getListOfSweethomeWalls());
    }

    private static List<String> ends(List<Wall> walls) {
        // Math.round makes the points whole numbers, so small float errors in the cut points do
        // not break the string match.
        return walls.stream().map(wall -> Math.round(wall.getXStart()) + "," + Math.round(wall.getYStart())
                + "-" + Math.round(wall.getXEnd()) + "," + Math.round(wall.getYEnd())).collect(Collectors.toList());
    }
}
