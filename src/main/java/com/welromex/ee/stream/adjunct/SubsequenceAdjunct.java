package com.welromex.ee.stream.adjunct;

import com.welromex.ee.stream.feed.Feed;
import com.welromex.ee.stream.feed.FeedMaker;
import com.welromex.ee.stream.feed.FilteringFeed;

import net.sf.saxon.expr.SystemFunctionCall;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.NumericValue;

/**
 * This class handles the fn:subsequence() function when streamable
 */

public class SubsequenceAdjunct extends FilteringAdjunct implements FeedMaker {

    public SubsequenceAdjunct() {
    }

    @Override
    public FeedMaker getFeedMaker(int arg) throws XPathException {
        // Only the first argument, the input sequence, is filtered as it streams; start and length
        // take the default feed maker.
        return arg == 0 ? this : getDefaultFeedMaker(arg);
    }

    /**
     * Make a filter which is used in the implementation of FilteringFeed
     *
     * @param context the XPath dynamic evaluation context, used to evaluate the arguments of the filter
     * @param out     the result feed
     * @return a Filter which tests whether items in the input stream match the filter conditions
     */
    @Override
    public FilteringFeed.Filter makeFilter(XPathContext context, Feed out) throws XPathException {
        SystemFunctionCall fnc = (SystemFunctionCall) getExpression();
        NumericValue startD = (NumericValue) fnc.getArg(1).evaluateItem(context);
        // Start and length are rounded and narrowed to int, a last position beyond the int range
        // to the largest int. Example: start 2 and length 3 give first 2 and last 4.
        final int first = (int) startD.round(0).longValue();
        int last;
        if (fnc.getArity() == 3) {
            NumericValue lenD = (NumericValue) fnc.getArg(2).evaluateItem(context);
            long len = Math.min(lenD.round(0).longValue(), Integer.MAX_VALUE);
            last = (int) Math.min(first + len - 1, Integer.MAX_VALUE);
        } else {
            // Without a length argument, the range runs to the end of the input.
            last = Integer.MAX_VALUE;
        }
        return new SubsequenceFilter(first, last);
    }

    private static class SubsequenceFilter implements FilteringFeed.Filter {

        private int first;
        private int last;

        public SubsequenceFilter(int first, int last) {
            this.first = first;
            this.last = last;
        }

        // 0: skip this item; 1: include it; 2: past the range, stop
        public int matches(Item item, int position) throws XPathException {
            // With first 2 and last 4, position 1 returns 0, positions 2 to 4 return 1, and
            // position 5 returns 2, since no later position can match.
            if (position < first) {
                return 0;
            }
            return position <= last ? 1 : 2;
        }
    }
}
