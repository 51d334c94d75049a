package jeus.toplink;

import javax.persistence.*;

@Entity
public class Item {
    @Id
    public long id;

    public Item() {
    }

    Item(long id) {
        this.id = id;
    }
}
