package DalroTro;

class IgnoreQueryErrorOperation extends QueryOperation {
   @Override
   public QueryResponse runQuery() throws Exception {
      ParsedStatement statement = this.getStatement();
      if (statement instanceof FilterableStatement) {
         try {
            Criteria criteria = this.request.getCriteria();
            // Applying the filter can raise the errors that are checked below, even though the
            // result stays empty.
            if (criteria != null) {
               ((FilterableStatement)statement).setFilter(criteria.getExpression());
            }

            return (new ResponseBuilder(this.session, null)).setCount(0).build();
         } catch (ProviderException e) {
            if (!ErrorUtils.isIgnorable((Exception)e)) {
               throw e;
            }

            this.logger.log(0, LogCategory.QUERY, "Query Ignored: \"{0}\". {1}", new Object[]{this.request.getQueryText(), ExceptionUtils.getMessage(e)});
         }
      } else {
         this.logger.log(0, LogCategory.QUERY, "Query Ignored: \"{0}\". ", new Object[]{this.request.getQueryText()});
      }

      return (new ResponseBuilder(this.session, null)).setCount(0).build();
   }
}
