package orm;

import g8.h_2;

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
     * Treats null and empty alike, since JPA annotation name attributes default to an empty
     * string.
     */
    private boolean hasText(String value) {
        return value != null && value.length() > 0;
    }

    @Override
    public i8.f_2 columnFor(h8.c_2 context, Field field) {
        Column col = field.getAnnotation(Column.class);
        Basic basic = field.getAnnotation(Basic.class);
        Id idAnno = field.getAnnotation(Id.class);
        GeneratedValue genAnno = field.getAnnotation(GeneratedValue.class);
        OneToOne oneToOne = field.getAnnotation(OneToOne.class);
        ManyToOne manyToOne = field.getAnnotation(ManyToOne.class);
        JoinColumn joinCol = field.getAnnotation(JoinColumn.class);
        Enumerated enumerated = field.getAnnotation(Enumerated.class);
        Version version = field.getAnnotation(Version.class);

        // GeneratedValue or JoinColumn alone does not make a column; such a field yields null.
        if(col == null && basic == null && idAnno == null && oneToOne == null && manyToOne == null && enumerated == null && version == null) {
            // could not locate any column-related annotations, hence, no column is expected
            return null;
        }

        i8.f_2 result = new i8.f_2();
        String fieldName = field.getName();
        // The field name, passed through the context when l() is true, is the default; Column or
        // JoinColumn names may replace it below.
        result.a0(context.l() ? context.b( fieldName ) : fieldName);

        if(col != null) {
            if(hasText(col.name())) {
                result.W(col.name());
            }

            if(hasText((col.columnDefinition()))) {
                result.V(col.columnDefinition());
            }

            result.A0(col.length());
            result.U(col.nullable());
            result.t0(col.unique());
        }
        // Runs after Column, so Basic.optional overrides Column.nullable when both are present.
        if(basic != null) {
            result.U(basic.optional());
        }
        // An id sets l0 without GeneratedValue and j0 with it; never both.
        if(idAnno != null) {
            if(genAnno == null) {
                result.l0(true);
            }
            else {
                result.j0(true);
            }
        }

        if(oneToOne != null || manyToOne != null) {
            // Collection and h_2 fields take the e0 branch; any other type takes b0, where
            // JoinColumn overrides the name, nullable and unique set from Column.
            if(Collection.class.isAssignableFrom(field.getType()) || h_2.class.isAssignableFrom(field.getType())) {
                result.e0(true);

                if(joinCol != null && hasText(joinCol.name())) {
                    result.f0(joinCol.name());
                }

                if(manyToOne != null) {
                    FetchType fetch = manyToOne.fetch();
                    if(fetch != null && fetch == FetchType.EAGER) {
                        result.g0(true);
                    }
                }
            }
            else {
                result.b0(true);
                if(joinCol != null) {
                    if(hasText(joinCol.name())) {
                        result.W(joinCol.name());
                    }
                    result.U(joinCol.nullable());
                    result.t0(joinCol.unique());
                }
            }
        }

        if(enumerated != null) {
            EnumType enumerationValue = enumerated.value();
            // Any value other than STRING, including the ORDINAL default, maps to ENUM_INTEGER.
            if(enumerationValue != null && enumerationValue == EnumType.STRING) {
                result.Y(i8.d_2.ENUM_STRING);
            }
            else {
                result.Y(i8.d_2.ENUM_INTEGER);
            }
        }

        if(version != null) {
            result.z0(true);
        }

        if(result.k() == null) {
            result.X(i8.c_2.a( field ));
        }

        result.y0(i8.f_2.a(field, false) != null && i8.f_2.e(field, false) != null);

        return result;
    }

    @Override
    public String tableNameFor(Class<?> cls) {
        Entity entityAnno = cls.getAnnotation(Entity.class);
        Table tableAnno = cls.getAnnotation(Table.class);

        // A non-empty Entity name wins over Table; null means neither gives a name.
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
