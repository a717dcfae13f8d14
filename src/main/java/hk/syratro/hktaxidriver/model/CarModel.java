/*
 * Gson-mapped car model whose natural order follows orderByIndex; name is reached only through its
 * getter and setter.
 */
package hk.syratro.hktaxidriver.model;

import com.google.gson.annotations.SerializedName;

public final class CarModel implements Comparable<CarModel> {
    @SerializedName("id") public Integer id;
    @SerializedName("name") private String name;
    @SerializedName("name_zh") public String nameZh;
    @SerializedName("order_by_index") public int orderByIndex;

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }


    @Override
    public int compareTo(CarModel another) {
        return this.orderByIndex - another.orderByIndex;
    }
}
