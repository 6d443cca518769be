/*
 * Prepares a statement and then reports it as having done nothing: the result is always empty with
 * an update count of zero. For a filterable statement it first applies the request's criteria as a
 * filter, if there are any. A ProviderException during that step is logged and swallowed when
 * Errors judges it ignorable, and is rethrown otherwise. Statements that cannot be filtered are
 * only logged as ignored.
 */
package DalroTro;

class IgnoreQueryErrorOperation extends BaseCursorStatement {
   @Override
   public ResultCursor execute() throws Exception {
      QueryRequest statement = this.getQuery();
      if (statement instanceof FilterableStatement) {
         try {
            AbstractHandler criteria = this.request.getCriteria();
            if (criteria != null) {
               ((FilterableStatement)statement).setFilter(criteria);
            }

            // The same empty result is built on success and after an ignored error, so callers
            // cannot tell which case occurred.
            return (new ResultBuilder(this.connection, null)).setUpdateCount(0).build();
         } catch (ProviderException e) {
            // Only ProviderException is inspected here; other exceptions thrown by setFilter pass
            // straight through.
            if (!Errors.isIgnorable(e)) {
               throw e;
            }

            this.connection.getLogger().log(0, LogCategory.QUERY, "Query Ignored: \"{0}\". {1}", new Object[]{this.request.getSqlText(), ConfigReader.getErrorMessage(e)});
         }
      } else {
         this.connection.getLogger().log(0, LogCategory.QUERY, "Query Ignored: \"{0}\". ", new Object[]{this.request.getSqlText()});
      }

      return (new ResultBuilder(this.connection, null)).setUpdateCount(0).build();
   }
}
