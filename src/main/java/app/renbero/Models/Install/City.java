package app.renbero.Models.Install;

public class City {
    private int id;
    private String name;

    public City() {
    }

    public City(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The city spinner's ArrayAdapter shows each item through toString().
     */
    @Override
    public String toString() {
        return name;
    }
}
