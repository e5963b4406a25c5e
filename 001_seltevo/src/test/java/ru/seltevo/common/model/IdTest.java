/*
 * Tests Id's map and list helpers, its equality and its JSON form, using Named, a small subclass
 * that adds a name.
 */
package ru.seltevo.common.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class IdTest {

    static class Named extends Id {
        final String name;

        Named(int id, String name) {
            super(id);
            this.name = name;
        }
    }

    @Test
    void newMapKeepsTheLaterOfEqualIds() {
        Named first = new Named(1, "first");
        Named later = new Named(1, "later");
        Named other = new Named(2, "other");

        // first and later share id 1 and newMap keeps later, so the map holds 2 entries, not 3.
        assertSame(later, Id.newMap(List.of(first, other, later)).get(1));
        assertEquals(2, Id.newMap(List.of(first, other, later)).size());
    }

    @Test
    void idSetCollapsesDuplicatesAndIdListKeepsThem() {
        List<Named> list = List.of(new Named(3, "a"), new Named(1, "b"), new Named(3, "c"));

        assertEquals(Set.of(1, 3), Id.newIdSet(list));
        // newIdSet drops the repeated 3, while newIdList keeps every id in input order.
        assertEquals(List.of(3, 1, 3), Id.newIdList(list));
    }

    @Test
    void equalityIsByIdWithinOneClass() {
        assertEquals(new Id(5), new Id(5));
        assertNotEquals(new Id(5), new Id(6));
        // An Id and a Named with the same id are unequal both ways round, so equality needs the
        // same class as well as the same id.
        assertNotEquals(new Id(5), new Named(5, "sub"));
        assertNotEquals(new Named(5, "sub"), new Id(5));
    }

    @Test
    void jsonNamesTheIdUpperCase() throws Exception {
        // Jackson writes the id under the upper-case key ID.
        assertEquals("{\"ID\":7}", new ObjectMapper().writeValueAsString(new Id(7)));
    }
}
