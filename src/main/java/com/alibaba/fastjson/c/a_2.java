/*
 * Describes one property of a Java class for JSON mapping: its name, its getter or setter method
 * and backing field, its resolved raw class and generic type, and a hash of the name. The second
 * constructor resolves type variables against the concrete class it is given. It does this either
 * by walking the generic superclass chain or by substituting the arguments of a parameterized
 * type. Instances sort by ordinal and then by name. Reads and writes go through the field or the
 * method, depending on flags fixed at construction.
 */
package com.alibaba.fastjson.c;

import com.alibaba.fastjson.annotation.JSONField;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.GenericDeclaration;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

public class a_2 implements Comparable {

	public final String a;
	public final String k;
	public final Method b;
	public final Field c;

	public final Class<?> h;

	public final Class<?> f;
	public final Type g;

	/**
	 * When both annotations are set, n takes precedence over o; see a().
	 */
	private final JSONField n;
	private final JSONField o;

	/**
	 * True for a method that does not take exactly one parameter, or for a final field; false for
	 * one-parameter methods and in the first constructor.
	 */
	public final boolean i;

	public final long l;

	/**
	 * When true, a(Object) reads straight from field c instead of invoking method b.
	 */
	public final boolean d_3;
	public final boolean e;

	public final boolean j;

	/**
	 * Ordinal compared first when ordering; see a(a_2).
	 */
	private int m = 0;

	public a_2(String name,
			Class<?> declaringClass,
			Class<?> fieldClass,
			Type fieldType,
			Field field,
			int ordinal,
			int serialzeFeatures) {
		this.a = name;

		this.h = declaringClass;
		this.f = fieldClass;
		this.g = fieldType;
		this.b = null;
		this.c = field;
		this.m = ordinal;
		this.j = fieldClass.isEnum();
		this.o = null;
		this.n = null;

		if (field != null) {
			int modifiers = field.getModifiers();
			// b was just set to null, so this is true whenever a field is given.
			d_3 = ((modifiers & Modifier.PUBLIC) != 0) || b == null;
			e = Modifier.isTransient(modifiers);
		} else {
			d_3 = false;
			e = false;
		}

		this.i = false;
		// 32-bit FNV-1a hash of the name
		long hash = -2128831035L;
		for (int i = 0; i < name.length(); ++i) {
			hash ^= name.charAt(i);
			hash *= 16777619L;
		}
		this.l = hash;
		this.k = null;
	}

	public a_2(String name, Method method, Field field, Class<?> clazz, Type type, int ordinal, int serialzeFeatures,
			JSONField fallbackAnnotation, JSONField primaryAnnotation, boolean useGenericType) {
		Class<?> fieldClass = null;
		this.a = name;
		this.b = method;
		this.c = field;
		this.m = ordinal;
		this.o = fallbackAnnotation;
		this.n = primaryAnnotation;

		JSONField annotation = a();
		String label = null;
		// A label made only of whitespace leaves k null.
		if (annotation != null && annotation.c().trim().length() != 0) {
			label = annotation.c();
		}
		k = label;

		if (field != null) {
			int modifiers = field.getModifiers();

			// Reads use the field directly when there is no method, or when the field is public
			// and has exactly the method's return type.
			if (method == null) {
				d_3 = true;
			} else if (Modifier.isPublic(modifiers) && method.getReturnType() == field.getType()) {
				d_3 = true;
			} else {
				d_3 = false;
			}

			e = (modifiers & Modifier.TRANSIENT) != 0;
		} else {
			d_3 = false;
			e = false;
		}

		// 32-bit FNV-1a hash of the name
		long hash = -2128831035L;
		for (int i = 0; i < name.length(); ++i) {
			hash ^= name.charAt(i);
			hash *= 16777619L;
		}
		this.l = hash;

		Type fieldType = null;
		if (method != null) {
			Class<?>[] types = method.getParameterTypes();
			// A single parameter means the type comes from that parameter; any other parameter
			// count uses the method's return type instead.
			if (types.length == 1) {
				fieldClass = types[0];
				fieldType = fieldClass;

				// The generic parameter type is taken only for classes other than Class, String
				// and primitives, and only when useGenericType is set.
				if (fieldClass != Class.class && fieldClass != String.class && !fieldClass.isPrimitive()) {
					if (useGenericType) {
						fieldType = method.getGenericParameterTypes()[0];
					}
				}

				this.i = false;
			} else {
				fieldClass = method.getReturnType();
				fieldType = fieldClass;

				if (fieldClass != Class.class && useGenericType) {
					fieldType = method.getGenericReturnType();
				}
				this.i = true;
			}

			this.h = method.getDeclaringClass();
		} else {
			fieldClass = field.getType();
			fieldType = fieldClass;

			if (fieldClass != String.class && !fieldClass.isPrimitive() && !fieldClass.isEnum()) {
				if (useGenericType) {
					fieldType = field.getGenericType();
				}
			}

			this.h = field.getDeclaringClass();
			// With no method, i records whether the field is final.
			this.i = Modifier.isFinal(field.getModifiers());
		}

		// An Object-typed type variable is resolved by walking superclasses, and a hit returns
		// early with the actual argument. For example, T value declared in Box<T> and seen through
		// class IntBox extends Box<Integer> resolves to Integer.
		if (clazz != null
				&& fieldClass == Object.class
				&& fieldType instanceof TypeVariable) {
			TypeVariable<?> tv = (TypeVariable<?>) fieldType;

			Type genericFieldType = a(clazz, tv);

			if (genericFieldType != null) {
				this.f = d.c(genericFieldType);
				this.g = genericFieldType;
				this.j = fieldClass.isEnum();
				return;
			}
		}

		// Remaining non-class types are resolved against type, or against clazz when type is null.
		// fieldType is replaced only when resolution returns a different object.
		if (!(fieldType instanceof Class<?>)) {
			Type resolveFieldType = a(clazz, type != null ? type : clazz, fieldType);

			if (resolveFieldType != fieldType) {
				if (resolveFieldType instanceof ParameterizedType) {
					fieldClass = d.c(resolveFieldType);
				} else if (resolveFieldType instanceof Class<?>) {
					fieldClass = d.c(resolveFieldType);
				}
				fieldType = resolveFieldType;
			}
		}

		this.g = fieldType;
		this.f = fieldClass;
		this.j = fieldClass.isArray() ? false : fieldClass.isEnum();
	}

	/**
	 * Substitutes type variables in fieldType with arguments taken from type, or from clazz's
	 * generic superclass, and returns fieldType itself when nothing changes. For example, List<T>
	 * in Foo<T> with type Foo<String> matches T at index 0 of Foo's parameters and yields a new c
	 * with String in its place.
	 */
	public static Type a(Class<?> clazz, Type type, Type fieldType) {
		if (clazz == null || type == null) {
			return fieldType;
		}

		// A generic array becomes a plain array class built from its resolved component, but only
		// when the component actually changed.
		if (fieldType instanceof GenericArrayType) {
			GenericArrayType genericArrayType = (GenericArrayType) fieldType;
			Type componentType = genericArrayType.getGenericComponentType();
			Type resolveType = a(clazz, type, componentType);
			if (componentType != resolveType) {
				Class<?> arrayClass = Array.newInstance(d.c(resolveType), 0).getClass();
				return arrayClass;
			}
			return fieldType;
		}

		// When d.a rejects type, no substitution is attempted.
		if (!d.a(type)) {
			return fieldType;
		}

		if (fieldType instanceof TypeVariable) {
			ParameterizedType paramType = (ParameterizedType) d.b(type);
			Class<?> paramClass = d.c(paramType);

			TypeVariable<?> typeVar = (TypeVariable<?>) fieldType;
			for (int i = 0; i < paramClass.getTypeParameters().length; ++i) {
				if (paramClass.getTypeParameters()[i].getName().equals(typeVar.getName())) {
					return paramType.getActualTypeArguments()[i];
				}
			}
		}

		if (fieldType instanceof ParameterizedType) {
			ParameterizedType param = (ParameterizedType) fieldType;
			Type[] actualTypes = param.getActualTypeArguments();

			ParameterizedType ptype = null;
			TypeVariable<?>[] typeVariables = null;
			if (type instanceof ParameterizedType) {
				ptype = (ParameterizedType) type;
				typeVariables = clazz.getTypeParameters();
			} else {
				// If type is not parameterized, arguments come from clazz's generic superclass and
				// are matched against the superclass's own type parameters.
				if (clazz.getGenericSuperclass() instanceof ParameterizedType) {
					ptype = (ParameterizedType) clazz.getGenericSuperclass();
					typeVariables = clazz.getSuperclass().getTypeParameters();
				}
			}

			Type[] ptypeArguments = null;
			boolean changed = false;
			for (int i = 0; i < actualTypes.length && ptype != null; ++i) {
				Type actualType = actualTypes[i];
				if (actualType instanceof TypeVariable) {
					TypeVariable<?> typeVar = (TypeVariable<?>) actualType;

					for (int j = 0; j < typeVariables.length; ++j) {
						if (typeVariables[j].getName().equals(typeVar.getName())) {
							if (ptypeArguments == null) {
								ptypeArguments = ptype.getActualTypeArguments();
							}
							actualTypes[i] = ptypeArguments[j];
							changed = true;
						}
					}
				}
			}

			// A new c is built only when at least one argument was replaced, so callers can detect
			// a change by reference.
			if (changed) {
				return new c(actualTypes, param.getOwnerType(), param.getRawType());
			}
		}

		return fieldType;
	}

	/**
	 * Walks clazz and its superclasses to find the parameterized supertype whose raw type is, or
	 * extends, the declaration of tv, then returns the actual argument at tv's position. Returns
	 * null when the chain ends, or when a matching supertype does not list tv.
	 */
	public static Type a(final Class<?> clazz, final TypeVariable<?> tv) {
		GenericDeclaration gd = tv.getGenericDeclaration();

		Class<?> current = clazz;
		while (true) {
			Type superType = current.getGenericSuperclass();
			if (superType != null) {
				ParameterizedType pt = null;

				if (superType instanceof ParameterizedType) {
					pt = (ParameterizedType) superType;

					Class<?> rawType = null;
					if (pt.getRawType() instanceof Class<?>) {
						rawType = (Class<?>) pt.getRawType();
					}

					boolean match = false;
					// A declaration that is a method can match only by equality; a class
					// declaration also matches any raw type assignable to it.
					if (gd.equals(pt.getRawType())) {
						match = true;
					} else if (gd instanceof Class<?>) {
						if (rawType != null && ((Class<?>) gd).isAssignableFrom(rawType)) {
							match = true;
						}
					}

					if (match) {
						TypeVariable<?>[] typeVars = gd.getTypeParameters();
						Type[] types = pt.getActualTypeArguments();
						for (int i = 0; i < typeVars.length; ++i) {
							// Equality compares name and declaration, so a same-named variable
							// from another declaration does not match.
							if (typeVars[i].equals(tv)) {
								Type actualType = types[i];
								return actualType;
							}
						}
						return null;
					}
				}

				// A supertype that does not match or is not parameterized continues the walk from
				// d.c(superType); a null generic superclass ends it.
				current = d.c(superType);
				if (superType == null) {
					break;
				}
				continue;
			}
			break;
		}

		return null;
	}

	@Override
	public int compareTo(Object o) {
		return a((a_2) o);
	}

	@Override
	public String toString() {
		return this.a;
	}

	/**
	 * Compares ordinal m first and then name. For example, ordinals 1 and 2 give -1 whatever the
	 * names, and with equal ordinals "age" sorts before "name".
	 */
	public int a(final a_2 other) {
		if (this.m < other.m) {
			return -1;
		} else if (this.m > other.m) {
			return 1;
		}
		return this.a.compareTo(other.a);
	}

	/**
	 * True for the same instance, or when both ordinal and name are equal.
	 */
	public boolean b(final a_2 other) {
		if (other == this) {
			return true;
		}
		return a(other) == 0;
	}

	public JSONField a() {
		return n != null ? n : o;
	}

	/**
	 * Reads through field c when d_3 is set, otherwise invokes b with no arguments; reflection
	 * exceptions propagate to the caller.
	 */
	public Object a(Object object) throws IllegalAccessException, InvocationTargetException {
		if (d_3) {
			return c.get(object);
		} else {
			return b.invoke(object);
		}
	}

	/**
	 * Writes use the method whenever one exists and set the field only otherwise.
	 */
	public void a(Object object, Object value) throws IllegalAccessException, InvocationTargetException {
		if (b != null) {
			b.invoke(object, value);
		} else {
			c.set(object, value);
		}
	}
}
