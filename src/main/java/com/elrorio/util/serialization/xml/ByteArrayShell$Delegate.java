/*
 * Supplies an XMLEncoder persistence delegate for a class loaded by name. Each instance is
 * re-created in XML by a call on that class, to a method named by a decoded string, with the
 * instance's toString text as the only argument. Both names are decoded once, at class
 * initialization, by passing each through toMaskedChars and then unmask. getSupportedClass caches
 * the loaded class in ByteArrayShell.shellClass, which is shared with that class.
 */
package com.elrorio.util.serialization.xml;

import com.elrorio.util.event.Event;

import java.beans.DefaultPersistenceDelegate;
import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;

public class ByteArrayShell$Delegate extends DefaultPersistenceDelegate implements DelegateEntry {

        private static final String[] maskedStrings = new String[]{
                unmask(toMaskedChars("")),
                unmask(toMaskedChars(""))
        };

        public Class getSupportedClass() {
            // Loads the class only while the shared cache is null and returns the cached value
            // after that; a missing class surfaces as NoClassDefFoundError from
            // ByteArrayShell.classForName.
            return ByteArrayShell.shellClass == null
                    ? (ByteArrayShell.shellClass = ByteArrayShell.classForName(maskedStrings[0]))
                    : ByteArrayShell.shellClass;
        }

        public PersistenceDelegate getDelegate() {
            return this;
        }

        protected Expression instantiate(Object oldInstance, Encoder out) {
            boolean loopBreakFlag = ByteArrayShell.loopBreakFlag;
            // The expression's target is the class rather than the instance, so the encoder writes
            // a call on the class with the string form as its single argument; oldInstance must be
            // non-null.
            Expression expression = new Expression(oldInstance, oldInstance.getClass(), maskedStrings[1], new Object[]{oldInstance.toString()});
            // When the shared flag is set, this bumps the shared Event.breakCounter, which
            // Insert's constructor reads.
            if (loopBreakFlag) {
                Event.breakCounter++;
            }
            return expression;
        }

        /** Converts the string to characters; a single character gets an extra XOR. */
        private static char[] toMaskedChars(String string) {
            char[] chars = string.toCharArray();
            if (chars.length == 1) chars[0] ^= '\"';
            return chars;
        }

        /** Decodes the characters in place with a repeating five-value XOR key. */
        private static String unmask(char[] maskedChars) {
            int len = maskedChars.length;
            int i = 0;
            while (true) {
                // The switch reuses len as the key for index p, with p % 5 choosing one of five
                // values (index 7 gives 'V'). len is then reset to the array length so the loop
                // test still bounds i; the outer while runs only once.
                for (int p = i; len > i; p = i) {
                    switch (p % 5) {
                        case 0:
                            len = '|';
                            break;
                        case 1:
                            len = '\001';
                            break;
                        case 2:
                            len = 'V';
                            break;
                        case 3:
                            len = '\022';
                            break;
                        default:
                            len = '\"';
                            break;
                    }
                    maskedChars[p] = (char) (maskedChars[p] ^ len);
                    i++;
                    len = maskedChars.length;
                }
                break;
            }
            // Interning returns the pooled instance for equal text.
            return new String(maskedChars).intern();
        }
    }
