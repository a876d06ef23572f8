package com.garreza.fenlavio.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One MediaStore bucket as AlbumLoader builds it: the id, orientation and path lists run in
 * parallel, and gridItems holds what the grids show.
 */
public class Album {
    public int ID;
    public String name;
    public long imageIdForThumb;
    public List<Long> imageIdList = new ArrayList<>();
    public List<Integer> orientationList = new ArrayList<>();
    public List<String> imagePathList = new ArrayList<>();
    public List gridItems;
}
