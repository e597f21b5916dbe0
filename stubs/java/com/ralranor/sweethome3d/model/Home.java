// Stand-in for the host program's class Home: only the members this project calls.
package com.ralranor.sweethome3d.model;

import java.util.ArrayList;
import java.util.List;

public class Home {
    private final List<HomePieceOfFurniture> furniture = new ArrayList<>();
    private final List<Room> rooms = new ArrayList<>();
    private final List<Wall> walls = new ArrayList<>();
    private final List<Object> selectedItems = new ArrayList<>();

    /**
     * This stub only appends to its lists; the host class also notifies its furniture, room, wall
     * and selection listeners of these changes.
     */
    public void addPieceOfFurniture(HomePieceOfFurniture piece) {
        this.furniture.add(piece);
    }

    public List<HomePieceOfFurniture> getFurniture() {
        return new ArrayList<>(this.furniture);
    }

    public void addRoom(Room room) {
        this.rooms.add(room);
    }

    public List<Room> getRooms() {
        return new ArrayList<>(this.rooms);
    }

    public void addWall(Wall wall) {
        this.walls.add(wall);
    }

    public List<Wall> getWalls() {
        return new ArrayList<>(this.walls);
    }

    public List<Object> getSelectedItems() {
        return new ArrayList<>(this.selectedItems);
    }

    public void setSelectedItems(List<?> selectedItems) {
        this.selectedItems.clear();
        this.selectedItems.addAll(selectedItems);
    }

    public static List<HomePieceOfFurniture> getFurnitureSubList(List<?> items) {
        return subList(items, HomePieceOfFurniture.class);
    }

    public static List<Room> getRoomsSubList(List<?> items) {
        return subList(items, Room.class);
    }

    public static List<Wall> getWallsSubList(List<?> items) {
        return subList(items, Wall.class);
    }

    private static <T> List<T> subList(List<?> items, Class<T> type) {
        List<T> subList = new ArrayList<>();
        for (Object item : items) {
            if (type.isInstance(item)) {
                subList.add(type.cast(item));
            }
        }
        return subList;
    }
}
