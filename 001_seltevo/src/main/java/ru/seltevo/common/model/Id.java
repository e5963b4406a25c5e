/*
 * A base entity holding one int identifier. It is mapped for JPA as the id column, for Jackson as
 * the property "ID", and for JAXB as an XML attribute read through getId, with the field itself
 * left out. Equality and hash depend on the id alone, and equals also requires the same runtime
 * class. Static helpers turn Idable collections into maps keyed by id, sets of ids or lists of
 * ids. They walk RandomAccess lists by index and other lists by iterator.
 */
package ru.seltevo.common.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.XmlType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.RandomAccess;
import java.util.Set;

import javax.persistence.Column;

@XmlType(name = "id")
public class Id
        implements Serializable, Idable {

    @XmlTransient
    @javax.persistence.Id
    @JsonProperty( "ID" )
    private int id;

    public Id() {
        super();
    }

    protected Id(int id) {
        this.id = id;
    }

    @XmlAttribute
    @Override
    @Column(name = "id")
    public int getId() {
        return id;
    }

    @Column(name = "id")
    public Id setId(int id) {
        this.id = id;
        return this;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Because the class must match exactly, a subclass object never equals a plain Id with the
        // same id.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Id other = (Id) obj;
        if (id != other.id) {
            return false;
        }
        return true;
    }

    /**
     * When two elements share an id, the later one replaces the earlier one in the map.
     */
    public static <K extends Idable> Map<Integer, K> newMap( List<K> list ) {
        final Map<Integer, K> result = new HashMap<>( list.size() + 10 );
        if( list instanceof RandomAccess ) {
            for( int i = 0, size = list.size(); i < size; i++ ) {
                final K k = list.get( i );
                result.put( k.getId(), k );
            }
        } else {
            for( K k : list ) {
                result.put( k.getId(), k );
            }
        }
        return result;
    }

    public static <K extends Idable> Set<Integer> newIdSet( K[] list ) {
        final Set<Integer> result = new HashSet<>( list.length );
        for( int i = 0, size = list.length; i < size; i++ ) {
            result.add( list[i].getId() );
        }
        return result;
    }

    public static <K extends Idable> Set<Integer> newIdSet( Collection<K> list ) {
        final Set<Integer> result = new HashSet<>( list.size() );
        for( Idable k : list ) {
            result.add( k.getId() );
        }
        return result;
    }

    public static <K extends Idable> Set<Integer> newIdSet( K entity ) {
        final Set<Integer> result = new HashSet<>( 1 );
        result.add( entity.getId() );
        return result;
    }

    /**
     * A List argument picks this overload over the Collection one. Both collapse duplicate ids.
     */
    public static <K extends Idable> Set<Integer> newIdSet( List<K> list ) {
        Set<Integer> result = new HashSet<>( list.size() );
        if( list instanceof RandomAccess ) {
            for( int i = 0, size = list.size(); i < size; i++ ) {
                result.add( list.get( i ).getId() );
            }
        }
        else {
            for( Idable k : list ) {
                result.add( k.getId() );
            }
        }
        return result;
    }

    /**
     * Unlike the sets, the list keeps iteration order and duplicate ids.
     */
    public static <K extends Idable> List<Integer> newIdList( Collection<K> list ) {
        final List<Integer> result = new ArrayList<>( list.size() );
        for( Idable k : list ) {
            result.add( k.getId() );
        }
        return result;
    }

    @Override
    public String toString() {
        return "id=" + getId();
    }

    /**
     * Copies only the id, through the target's setId, so any override of setId in the target's
     * class runs.
     */
    public void copyTo( Id id ) {
        id.setId( this.id );
    }
}
