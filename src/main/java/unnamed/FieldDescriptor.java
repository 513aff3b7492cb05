package unnamed;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class FieldDescriptor {

	public static FieldDescriptor of(String name) {
		// A descriptor with no properties, backed by the shared immutable empty map.
		return new FieldDescriptor(name, Collections.<Class<?>, Object>emptyMap());
	}

	/**
	 * Creates a builder for a {@link FieldDescriptor} with the given name.
	 */
	public static Builder builder(String name) {
		return new Builder(name);
	}

	public final String name;
	public final Map<Class<?>, Object> properties;

	/**
	 * The map is stored as passed, without copying; build() passes an unmodifiable copy, but
	 * direct callers must not change their map afterwards.
	 */
	public FieldDescriptor(String name, Map<Class<?>, Object> properties) {
		this.name = name;
		this.properties = properties;
	}

	/**
	 * Returns the name of the field.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the property of the given {@code type} or null if that property is not present.
	 */
	public <T extends Annotation> T getProperty(Class<T> type) {
		// Unchecked cast; it holds because addProperty keys each annotation by its own
		// annotationType().
		return (T) properties.get(type);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof FieldDescriptor)) {
			return false;
		}
		FieldDescriptor that = (FieldDescriptor) o;
		// Equal only when both the name and every property match.
		return name.equals(that.name) && properties.equals(that.properties);
	}

	@Override
	public int hashCode() {
		int result = name.hashCode();
		result = 31 * result + properties.hashCode();
		return result;
	}

	@Override
	public String toString() {
		// Prints only property values, not their keys.
		return "FieldDescriptor{" +
				"name=" + name +
				", properties=" + properties.values() +
				"}";
	}

	/**
	 * A builder class for the {@link FieldDescriptor}.
	 *
	 * <p>Builder is used by calling {@link FieldDescriptor#builder} method. Building {@link
	 * FieldDescriptor} is done by calling {@link Builder#build()} method.
	 */
	public static final class Builder {
		public final String name;
		public Map<Class<?>, Object> properties = null;

		public Builder(String name) {
			this.name = name;
		}

		/**
		 * Builds a new {@link FieldDescriptor} instance from the properties configured in this
		 * builder.
		 */
		public FieldDescriptor build() {
			// Copying at build time means later addProperty calls on this builder do not change
			// descriptors already built.
			return new FieldDescriptor(
					name,
					properties == null
							? Collections.<Class<?>, Object>emptyMap()
							: Collections.unmodifiableMap(new HashMap<>(properties)));
		}

		/**
		 * Adds an annotation instance that represents a property.
		 *
		 * <p>Any previously added property instances of the same type are overwritten.
		 */
		public <T extends Annotation> Builder addProperty(T annotation) {
			if (this.properties == null) {
				// lazy init
				this.properties = new HashMap<>();
			}
			// Keyed by annotation type; a null annotation throws NullPointerException here.
			properties.put(annotation.annotationType(), annotation);
			return this;
		}
	}
}
