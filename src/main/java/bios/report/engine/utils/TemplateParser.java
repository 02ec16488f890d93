/*
 * Expands ${...} placeholders in a template string by handing the caller each placeholder name in
 * turn. findNextVariable scans forward from the shared position and copies literal text into a
 * buffer that is created lazily. After each true return, the caller reads getVariable, may call
 * append with replacement text, then calls findNextVariable again. getResult returns the buffer,
 * or the original input when no placeholder was found.
 */
package bios.report.engine.utils;

public final class TemplateParser
{
   private String input;

   private int length = 0;

   private int position = 0;

   private String variable;

   private StringBuffer output;

   public TemplateParser(String input)
   {
      this.input = input;
      // A null input gives length -1, so the scan loop never runs and getResult returns null.
      this.length = (input != null) ? input.length() : -1;
   }

   /**
    * Advances to the next ${...} placeholder. Text passed over is copied
    * to the output buffer once the first placeholder has been found.
    */
   public boolean findNextVariable()
   {
      while (position < length)
      {
         char ch = input.charAt(position);

         if (ch == '$')
         {
            if (position + 1 < length && input.charAt(position + 1) == '{')
            {
               // A negative index means no closing brace; the remaining text is kept as literal
               // and scanning stops.
               int i = TemplateUtils.findClosingBrace(input, position + 1);

               if (i < 0)
               {
                  if (output != null)
                  {
                     output.append(input.substring(position));
                  }

                  position = length;

                  variable = null;

                  return false;
               }

               if (output == null)
               {
                  // The buffer is created only at the first closed placeholder, copying everything
                  // before it; for "ab${x}" it receives "ab", variable becomes "x" and position
                  // becomes 6.
                  output = new StringBuffer(length + 80);
                  output.append(input.substring(0, position));
               }

               variable = input.substring(position + 2, i);

               position = i + 1;

               return true;
            }

            // A '$' not followed by '{' is ordinary text.
            position++;

            if (output == null)
            {
               continue;
            }

            output.append(ch);

            continue;
         }

         position++;

         if (output == null)
         {
            continue;
         }

         output.append(ch);
      }

      variable = null;

      return false;
   }

   public String getVariable()
   {
      return variable;
   }

   public void append(String fill)
   {
      output.append(fill);
   }

   public String getResult()
   {
      return (output != null) ? output.toString() : input;
   }

   // Strings are stored XOR-encoded with a repeating five-value key.
   private static String decode(String encoded)
   {
      char[] chars = encoded.toCharArray();

      for (int i = 0; i < chars.length; i++)
      {
         int key;

         switch (i % 5)
         {
            case 0:
               key = 83;
               break;
            case 1:
               key = 103;
               break;
            case 2:
               key = 105;
               break;
            case 3:
               key = 38;
               break;
            default:
               key = 64;
               break;
         }

         // Each character is XORed with a key chosen by its index modulo 5, so decoding twice
         // restores the input.
         chars[i] = (char) (chars[i] ^ key);
      }

      return new String(chars).intern();
   }

   private static String[] strings = 
      {
         decode(""),
         decode("")
      };

   public static void main(String[] args)
   {
      String template = strings[0];
      TemplateParser tp = new TemplateParser(template);
      System.out.println(template);

      while (tp.findNextVariable())
      {
         String var = tp.getVariable();
         System.out.println(var);

         // Placeholders that get no append simply vanish from the result.
         if (var.equals(strings[1]))
         {
            tp.append("");
         }
      }

      String result = tp.getResult();
      System.out.println(result);
      // This is true only when no placeholder was found, because getResult then returns the input
      // object itself.
      System.out.println(template == result);
   }
}
