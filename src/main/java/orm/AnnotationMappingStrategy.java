/*
 * Builds ORMLite field configs from JPA annotations on reflected fields and picks table names from
 * Entity or Table. columnFor starts from the field name, then applies Column, Basic, Id, the
 * relationship annotations, Enumerated and Version in that order. So a later annotation overrides
 * an earlier one, as Basic's optional does Column's nullable. It ends by finding a data persister
 * if none was set and enabling getter and setter access only when both exist.
 */
package orm;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.db.DatabaseType;
import com.j256.ormlite.field.DataPersisterManager;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseFieldConfig;

import java.lang.reflect.Field;
import java.util.Collection;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Version;

public class AnnotationMappingStrategy implements ColumnMappingStrategy {
    /**
     * Treats null and empty alike, since JPA name attributes default to empty.
     */
    private boolean hasText(String value) {
        return value != null && value.length() > 0;
    }

    @Override
    public DatabaseFieldConfig columnFor(DatabaseType context, Field field) {
        Column col = field.getAnnotation(Column.class);
        Basic basic = field.getAnnotation(Basic.class);
        Id idAnno = field.getAnnotation(Id.class);
        GeneratedValue genAnno = field.getAnnotation(GeneratedValue.class);
        OneToOne oneToOne = field.getAnnotation(OneToOne.class);
        ManyToOne manyToOne = field.getAnnotation(ManyToOne.class);
        JoinColumn joinCol = field.getAnnotation(JoinColumn.class);
        Enumerated enumerated = field.getAnnotation(Enumerated.class);
        Version version = field.getAnnotation(Version.class);

        // GeneratedValue or JoinColumn alone don't count, so a field carrying only those is
        // skipped.
        if(col == null && basic == null && idAnno == null && oneToOne == null && manyToOne == null && enumerated == null && version == null) {
            // could not locate any column-related annotations, hence, no column is expected
            return null;
        }

        DatabaseFieldConfig result = new DatabaseFieldConfig();
        String fieldName = field.getName();
        // The field name, upper-cased when the database type wants upper-case entity names, is the default; Column or
        // JoinColumn names may replace it below.
        result.setFieldName(context.isEntityNamesMustBeUpCase() ? context.upCaseEntityName( fieldName ) : fieldName);

        if(col != null) {
            if(hasText(col.name())) {
                result.setColumnName(col.name());
            }

            if(hasText((col.columnDefinition()))) {
                result.setColumnDefinition(col.columnDefinition());
            }

            // Width, nullability and uniqueness are always copied, defaults included, while name
            // and definition are copied only when given.
            result.setWidth(col.length());
            result.setCanBeNull(col.nullable());
            result.setUnique(col.unique());
        }
        if(basic != null) {
            result.setCanBeNull(basic.optional());
        }
        // An id sets id without GeneratedValue and generatedId with it; never both.
        if(idAnno != null) {
            if(genAnno == null) {
                result.setId(true);
            }
            else {
                result.setGeneratedId(true);
            }
        }

        if(oneToOne != null || manyToOne != null) {
            // Collection and ForeignCollection fields become foreign collections; any other type becomes a foreign field, where
            // JoinColumn overrides the name, nullable and unique set from Column.
            if(Collection.class.isAssignableFrom(field.getType()) || ForeignCollection.class.isAssignableFrom(field.getType())) {
                result.setForeignCollection(true);

                if(joinCol != null && hasText(joinCol.name())) {
                    result.setForeignCollectionColumnName(joinCol.name());
                }

                // Eager loading is set only for a ManyToOne with EAGER fetch; OneToOne collections
                // keep the config default.
                if(manyToOne != null) {
                    FetchType fetch = manyToOne.fetch();
                    if(fetch != null && fetch == FetchType.EAGER) {
                        result.setForeignCollectionEager(true);
                    }
                }
            }
            else {
                result.setForeign(true);
                if(joinCol != null) {
                    if(hasText(joinCol.name())) {
                        result.setColumnName(joinCol.name());
                    }
                    result.setCanBeNull(joinCol.nullable());
                    result.setUnique(joinCol.unique());
                }
            }
        }

        if(enumerated != null) {
            EnumType enumerationValue = enumerated.value();
            // STRING stores enum names; ORDINAL or anything else stores the ordinal integer.
            if(enumerationValue != null && enumerationValue == EnumType.STRING) {
                result.setDataType(DataType.ENUM_STRING);
            }
            else {
                result.setDataType(DataType.ENUM_INTEGER);
            }
        }

        if(version != null) {
            result.setVersion(true);
        }

        // Looked up from the field only when nothing above set a persister.
        if(result.getDataPersister() == null) {
            result.setDataPersister(DataPersisterManager.lookupForField( field ));
        }

        result.setUseGetSet(DatabaseFieldConfig.findGetMethod(field, context, false) != null && DatabaseFieldConfig.findSetMethod(field, context, false) != null);

        return result;
    }

    @Override
    public String tableNameFor(Class<?> cls) {
        Entity entityAnno = cls.getAnnotation(Entity.class);
        Table tableAnno = cls.getAnnotation(Table.class);

        // Entity's name wins over Table's: names a and b give a, and null means neither named one.
        if(entityAnno != null && hasText(entityAnno.name())) {
            return entityAnno.name();
        }
        else {
            if(tableAnno != null && hasText(tableAnno.name())) {
                return tableAnno.name();
            }
        }
        return null;
    }
}
