/*
 * Splits a pattern into tokens that record whether each character was escaped by a backslash and
 * whether it is a %, and can rebuild the text with the escaping backslashes removed. tokenize must
 * run before unescape, which otherwise returns null.
 */
package DalroTro;

import java.util.ArrayList;
import java.util.List;

class EscapedPattern {

   public EscapedPattern(String pattern) {
      this.text = pattern;
      this.position = 0;
      this.length = pattern.length();
      this.tokens = new ArrayList();
   }

   /**
    * Each character gets one token. A % is flagged as a wildcard even after a backslash, with the
    * escape recorded separately: a\%b gives the tokens a, \, % (wildcard, escaped) and b.
    */
   public PatternToken[] tokenize() {
      boolean previousEscape = false;

      while(this.position < this.length) {
         boolean escapeChar = false;
         boolean wildcard = false;
         char c = this.text.charAt(this.position);
         if (c == 92 && !previousEscape) {
            escapeChar = true;
         } else if (c == 37) {
            wildcard = true;
         }

         this.tokens.add(new PatternToken(c, wildcard, previousEscape));
         // A backslash that is itself escaped does not escape the next character.
         previousEscape = escapeChar;
         ++this.position;
      }

      return this.tokens.toArray(new PatternToken[this.tokens.size()]);
   }

   /**
    * The result is cached on first success. A backslash that is not itself escaped is dropped when
    * followed by %, _, ^, [, ] or another backslash, so a\%b becomes a%b and \\x becomes \x.
    * Before any other character the backslash is kept.
    */
   public String unescape() {
      if(this.unescaped == null) {
         // Returns null without caching when tokenize has not run or the pattern was empty.
         if(this.tokens == null || this.tokens.size() == 0) {
            return null;
         }

         StringBuilder builder = new StringBuilder();

         for(int i = 0; i < this.tokens.size(); ++i) {
            PatternToken token = this.tokens.get(i);
            char c = token.getChar();
            // an unescaped backslash in front of a pattern metacharacter is dropped
            if(token.getChar() == 92 && !token.isEscaped() && i + 1 < this.tokens.size()) {
               char nextChar = this.tokens.get(i + 1).getChar();
               if(nextChar == 37 || nextChar == 95 || nextChar == 94 || nextChar == 91 || nextChar == 93 || nextChar == 92) {
                  continue;
               }
            }

            builder.append(c);
         }

         this.unescaped = builder.toString();
      }

      return this.unescaped;
   }

   private String text = null;
   private int length = 0;
   private int position = 0;
   private List<PatternToken> tokens = null;
   private String unescaped = null;
}
