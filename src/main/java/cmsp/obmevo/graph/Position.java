/*
 * A Gson-mapped point: SerializedName binds the JSON keys id, x and y to these three fields.
 */
package cmsp.obmevo.graph;

import com.google.gson.annotations.SerializedName;

public class Position {
    @SerializedName("id")
    private String pointId;
    public String getPointId() {
        return pointId;
    }
    
    @SerializedName("x")
    private float positionX;
    public float getPositionX() {
        return positionX;
    }
    
    @SerializedName("y")
    private float positionY;
    public float getPositionY() {
        return positionY;
    }
}
