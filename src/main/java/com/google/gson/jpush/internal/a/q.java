/*
 * Builds reflection-based adapters for object types: the public a method returns null for raw
 * types not assignable to Object, and otherwise pairs the object factory's result for the token
 * with a map of bound fields. That map is built by walking the class and then each superclass up
 * to Object, taking every declared field the excluder allows in at least one direction. Each field
 * gets one r entry per name: the primary name comes from annotation c or from the naming policy
 * b_3, and any alternates from c follow it. A name bound twice, across fields or within one field,
 * raises IllegalArgumentException.
 */
package com.google.gson.jpush.internal.a;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class q
  implements com.google.gson.jpush.am
{
  public q(com.google.gson.jpush.internal.f objectFactory, com.google.gson.jpush.j fieldNaming, com.google.gson.jpush.internal.s excluder)
  {
    this.a_3 = objectFactory;
    this.b_3 = fieldNaming;
    this.c = excluder;
  }

  // uses the adapter built from the field's annotation if it yields one, else the context's adapter for the type
  static com.google.gson.jpush.al access$3300(q factory, com.google.gson.jpush.k context, Field field, com.google.gson.jpush.a.a token)
  {
    // Called with the field's own type token; when g.a returns null the code falls through to the
    // context lookup.
    com.google.gson.jpush.annotations.b annotation = field.getAnnotation(com.google.gson.jpush.annotations.b.class);
    if (annotation != null)
    {
      com.google.gson.jpush.al adapter = g.a(factory.a_3, context, token, annotation);
      if (adapter != null)
        return adapter;
    }
    return context.a(token);
  }

  /**
   * Returns the primary name first: annotation c's a() value, or b_3's name for the field when c
   * is absent, followed by c's b() entries in order.
   */
  private List<String> a(Field field)
  {
    com.google.gson.jpush.annotations.c annotation = field.getAnnotation(com.google.gson.jpush.annotations.c.class);
    LinkedList<String> names = new LinkedList<String>();
    if (annotation == null)
    {
      names.add(this.b_3.a(field));
      return names;
    }
    names.add(annotation.a());
    String[] alternates = annotation.b();
    for (String alternate : alternates)
      names.add(alternate);
    return names;
  }

  private Map<String, t> a(com.google.gson.jpush.k context, com.google.gson.jpush.a.a<?> token, Class<?> rawType)
  {
    // LinkedHashMap keeps binding order: the class's own fields first, then each superclass's, in
    // getDeclaredFields order.
    LinkedHashMap<String, t> boundFields = new LinkedHashMap<String, t>();
    // Interfaces get an empty map, so no fields are bound.
    if (rawType.isInterface())
      return boundFields;
    Type declaredType = token.b();
    com.google.gson.jpush.a.a currentToken = token;
    for (Class<?> currentClass = rawType; currentClass != Object.class; currentClass = currentToken.a())
    {
      Field[] fields = currentClass.getDeclaredFields();
      int count = fields.length;
      for (int j = 0; j < count; j++)
      {
        Field field = fields[j];
        boolean serialize = a(field, true);
        boolean deserialize = a(field, false);
        if ((serialize) || (deserialize))
        {
          // Made accessible so private fields can be read and written through reflection.
          field.setAccessible(true);
          // The field's generic type is passed to internal.b.a along with the current token's type
          // and class, and the result is what the field's token is built from.
          Type fieldType = com.google.gson.jpush.internal.b.a(currentToken.b(), currentClass, field.getGenericType());
          List<String> names = a(field);
          t previous = null;
          int k = 0;
          while (k < names.size())
          {
            String name = names.get(k);
            // alternate names are only read, never written
            if (k != 0)
              serialize = false;
            com.google.gson.jpush.a.a fieldToken = com.google.gson.jpush.a.a.a(fieldType);
            r bound = new r(this, name, serialize, deserialize, context, field, fieldToken, com.google.gson.jpush.internal.af.a(fieldToken.a()));
            // previous keeps the first binding that any of this field's names displaced; for
            // example, a subclass field and a superclass field both named "id" make the second put
            // return the first, and the check below throws.
            t replaced = boundFields.put(name, bound);
            if (previous != null)
              replaced = previous;
            k++;
            previous = replaced;
          }
          if (previous != null)
          {
            // The message names the declared type and the g of the binding that was displaced.
            String message = declaredType + z + previous.g;
            throw new IllegalArgumentException(message);
          }
        }
      }
      // The superclass's generic type goes through internal.b.a with the current token's type, and
      // the resulting token supplies the next class through a().
      currentToken = com.google.gson.jpush.a.a.a(com.google.gson.jpush.internal.b.a(currentToken.b(), currentClass, currentClass.getGenericSuperclass()));
    }
    return boundFields;
  }

  /**
   * A field takes part in a direction only if the excluder rejects neither its type nor the field
   * itself for that direction.
   */
  private boolean a(Field field, boolean serialize)
  {
    com.google.gson.jpush.internal.s excluder = this.c;
    return (!excluder.a(field.getType(), serialize)) && (!excluder.a(field, serialize));
  }

  @Override
  public final <T> com.google.gson.jpush.al<T> a(com.google.gson.jpush.k context, com.google.gson.jpush.a.a<T> token)
  {
    Class<? super T> rawType = token.a();
    // Primitive raw types are not assignable to Object, so null is returned and the context must
    // find another adapter for them.
    if (!Object.class.isAssignableFrom(rawType))
      return null;
    return new s<T>(this.a_3.a(token), a(context, token, rawType), (byte)0);
  }

  private static final String z;
  /**
   * Object factory, also read by access$3300 when building annotation-driven adapters.
   */
  final com.google.gson.jpush.internal.f a_3;
  private final com.google.gson.jpush.j b_3;
  private final com.google.gson.jpush.internal.s c;

  // the message part is stored XOR-masked and decoded once when the class loads
  static
  {
    // Characters are XORed with one of five keys picked by index mod 5; the interned result is
    // used in the duplicate-field message.
    char[] chars = "".toCharArray();
    for (int k = 0; k < chars.length; k++)
    {
      int key;
      switch (k % 5)
      {
      case 0:
        key = 84;
        break;
      case 1:
        key = 82;
        break;
      case 2:
        key = 14;
        break;
      case 3:
        key = 110;
        break;
      default:
        key = 115;
      }
      chars[k] = ((char)(key ^ chars[k]));
    }
    z = new String(chars).intern();
  }
}
