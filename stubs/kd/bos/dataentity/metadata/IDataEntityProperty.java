// Stand-in for the host platform's kd.bos.dataentity.metadata.IDataEntityProperty.
package kd.bos.dataentity.metadata;

/** A field of an entity, known by its name. */
public interface IDataEntityProperty {
    String getName();
}
