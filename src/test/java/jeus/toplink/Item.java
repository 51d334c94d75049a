/*
 * Entity with only a long primary key, persisted by the tests.
 */
package jeus.toplink;

import javax.persistence.*;

@Entity
public class Item {
    @Id
    public long id;
}
