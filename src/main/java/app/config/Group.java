/*
 * Immutable named list of items, built through GroupBuilder with an empty name and an empty list
 * by default; Config collects these through addGroup.
 */
package app.config;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public final class Group {
    private static final Group DEFAULT = Group.builder().build();
    private final String name;
    private final List items;

    Group(String name, List items) {
        this.name = name;
        this.items = items;
    }

    public static GroupBuilder builder() {
        return new GroupBuilder();
    }

    /**
     * Get items
     * @return items
     */
    public List getItems() {
        return items;
    }

    /**
     * Get name
     * @return name
     */
    public String getName() {
        return name;
    }

    public static final class GroupBuilder {
        private String name = "";
        private List items = new ArrayList<>();

        GroupBuilder() {}

        public Group build() {
            // The list from setItems is wrapped without copying, so later changes to it show
            // through the Group, and a null list makes build throw NullPointerException.
            return new Group(name, java.util.Collections.unmodifiableList(items));
        }

        public GroupBuilder setItems(List items) {
            this.items = items;
            return this;
        }

        public GroupBuilder setName(String name) {
            this.name = name;
            return this;
        }
    }
}
