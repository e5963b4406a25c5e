package ru.seltevo.common.model;

/**
 * An entity keyed by an int id.
 */
public interface Idable {

    /**
     * Returns the entity's id.
     */
    int getId();
}
