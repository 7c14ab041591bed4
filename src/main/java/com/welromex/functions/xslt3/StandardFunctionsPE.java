/*
 * Registers the signatures of the higher-order functions and of a set of XSLT 3.0 functions in
 * Saxon's StandardFunction table. Each entry gives a name, an implementing class, a minimum and
 * maximum arity and a result type. Chained arg calls then give each parameter's index, type and
 * cardinality. All registration happens in the static init method, so the entries exist only once
 * it has run. A single SpecificFunctionType variable is rebuilt before each entry that takes a
 * function argument, so each such entry picks up the type built just above it.
 */
package com.welromex.functions.xslt3;

import com.welromex.functions.hof.FilterFn;
import com.welromex.functions.hof.FoldLeftFn;
import com.welromex.functions.hof.FoldRightFn;
import com.welromex.functions.hof.ForEachFn;
import com.welromex.functions.hof.ForEachPairFn;
import com.welromex.functions.hof.FunctionArity;
import com.welromex.functions.hof.FunctionLookup;
import com.welromex.functions.hof.FunctionName;
import com.welromex.functions.hof.RandomNumberGenerator;
import com.welromex.functions.hof.SortThree;
import com.welromex.functions.hof.SortTwo;

import net.sf.saxon.expr.StaticProperty;
import net.sf.saxon.functions.ApplyFn;
import net.sf.saxon.functions.ContextItemAccessorFunction;
import net.sf.saxon.functions.LoadXqueryModule;
import net.sf.saxon.functions.StandardFunction;
import net.sf.saxon.ma.arrays.ArrayItemType;
import net.sf.saxon.ma.json.SerializeJsonFn;
import net.sf.saxon.ma.map.MapType;
import net.sf.saxon.pattern.AnyNodeTest;
import net.sf.saxon.type.AnyFunctionType;
import net.sf.saxon.type.AnyItemType;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.SpecificFunctionType;
import net.sf.saxon.value.SequenceType;

/**
 * Holds no fields, and its one method is static, so callers need not create an instance.
 */
public class StandardFunctionsPE {

    /**
     * Register the function signatures with StandardFunction.
     */

    public static void init() {


        // Higher-order functions

        StandardFunction.register("apply", ApplyFn.class, 2, 2, AnyItemType.getInstance(), 0xe000, 0x0100, 0x0200)
                .arg(0, AnyFunctionType.getInstance(), StaticProperty.ALLOWS_ONE, null)
                .arg(1, ArrayItemType.ANY_ARRAY_TYPE, StaticProperty.ALLOWS_ONE, null);

        // The type of the filter predicate: a function of one item that returns exactly one
        // boolean.
        SpecificFunctionType ft = new SpecificFunctionType(
                new SequenceType[]{SequenceType.SINGLE_ITEM},
                SequenceType.SINGLE_BOOLEAN);
        // Arity is fixed at two, and arg 1 must be exactly one function of type ft.
        StandardFunction.register("filter", FilterFn.class, 2, 2, AnyItemType.getInstance(), 0xe000, 0x0100, 0x0201)
                .arg(0, AnyItemType.getInstance(), 0xe000, StandardFunction.EMPTY)
                .arg(1, ft, StaticProperty.ALLOWS_ONE, null);

        // ft is reassigned here so fold-left does not reuse the predicate type; its callback takes
        // the accumulator as any sequence first and the next item second, as in f(acc, item).
        ft = new SpecificFunctionType(
                new SequenceType[]{SequenceType.ANY_SEQUENCE, SequenceType.SINGLE_ITEM},
                SequenceType.ANY_SEQUENCE);
        StandardFunction.register("fold-left", FoldLeftFn.class, 3, 3, AnyItemType.getInstance(), 0xe000, 0x0100, 0x0200)
                .arg(0, AnyItemType.getInstance(), 0xe000, null)
                .arg(1, AnyItemType.getInstance(), 0xe000, null)
                .arg(2, ft, StaticProperty.ALLOWS_ONE, null);

        // fold-right swaps that order: the callback takes the single item first and the
        // accumulated sequence second.
        ft = new SpecificFunctionType(
                new SequenceType[]{SequenceType.SINGLE_ITEM, SequenceType.ANY_SEQUENCE},
                SequenceType.ANY_SEQUENCE);
        StandardFunction.register("fold-right", FoldRightFn.class, 3, 3, AnyItemType.getInstance(), 0xe000, 0x0100, 0x0200)
                .arg(0, AnyItemType.getInstance(), 0xe000, null)
                .arg(1, AnyItemType.getInstance(), 0xe000, null)
                .arg(2, ft, StaticProperty.ALLOWS_ONE, null);

        // The mapping function for for-each takes one item and may return any sequence, so each
        // call can yield zero or more items.
        ft = new SpecificFunctionType(
                new SequenceType[]{SequenceType.SINGLE_ITEM},
                SequenceType.ANY_SEQUENCE);
        StandardFunction.register("for-each", ForEachFn.class, 2, 2, AnyItemType.getInstance(), 0xe000, 0x0100, 0x0200)
                .arg(0, AnyItemType.getInstance(), 0xe000, StandardFunction.EMPTY)
                .arg(1, ft, StaticProperty.ALLOWS_ONE, null);

        // The for-each-pair callback takes two single items, one drawn from arg 0 and one from arg
        // 1.
        ft = new SpecificFunctionType(
                new SequenceType[]{SequenceType.SINGLE_ITEM, SequenceType.SINGLE_ITEM},
                SequenceType.ANY_SEQUENCE);
        StandardFunction.register("for-each-pair", ForEachPairFn.class, 3, 3, AnyItemType.getInstance(), 0xe000, 0x0100, 0x0200)
                .arg(0, AnyItemType.getInstance(), 0xe000, StandardFunction.EMPTY)
                .arg(1, AnyItemType.getInstance(), 0xe000, StandardFunction.EMPTY)
                .arg(2, ft, StaticProperty.ALLOWS_ONE, null);

        // Declared to take exactly one function and to return exactly one integer.
        StandardFunction.register("function-arity", FunctionArity.class, 1, 1, BuiltInAtomicType.INTEGER, StaticProperty.ALLOWS_ONE, 0x0100, 0)
                .arg(0, AnyFunctionType.getInstance(), StaticProperty.ALLOWS_ONE, null);

        // Unlike its neighbours, the result allows zero or one function, which covers a lookup
        // that finds nothing; the name must be one QName and the arity one integer.
        StandardFunction.register("function-lookup", FunctionLookup.class, 2, 2, AnyFunctionType.getInstance(), StaticProperty.ALLOWS_ZERO_OR_ONE, 0x0100,
                                  6716)
                .arg(0, BuiltInAtomicType.QNAME, StaticProperty.ALLOWS_ONE, null)
                .arg(1, BuiltInAtomicType.INTEGER, StaticProperty.ALLOWS_ONE, null);

        // The QName result allows zero or one, so the function may return an empty sequence.
        StandardFunction.register("function-name", FunctionName.class, 1, 1, BuiltInAtomicType.QNAME, StaticProperty.ALLOWS_ZERO_OR_ONE, 0x0100, 0)
                .arg(0, AnyFunctionType.getInstance(), StaticProperty.ALLOWS_ONE, null);



        // XSLT 3.0 functions;

        StandardFunction.register("accumulator-before", AccumulatorFn.AccumulatorBefore.class, 1, 1,
                                  AnyItemType.getInstance(), 0xe000, 0x0040, 0x0204)
                .arg(0, BuiltInAtomicType.STRING, StaticProperty.ALLOWS_ONE, null);
        // accumulator-after is declared the same way as accumulator-before: one string argument
        // and a result of any items.
        StandardFunction.register("accumulator-after", AccumulatorFn.AccumulatorAfter.class, 1, 1,
                                  AnyItemType.getInstance(), 0xe000, 0x0040, 0x0204)
                .arg(0, BuiltInAtomicType.STRING, StaticProperty.ALLOWS_ONE, null);

        // A minimum arity of zero lets copy-of be called without arguments; its one declared
        // argument ORs ALLOWS_ZERO_OR_MORE with a further flag bit, the same combination that
        // snapshot#1 uses.
        StandardFunction.register("copy-of", CopyOfFn.class, 0, 1,
                                  AnyItemType.getInstance(), 0xe000, 0x0010, 0)
                .arg(0, AnyItemType.getInstance(), StaticProperty.ALLOWS_ZERO_OR_MORE | 0x2000000,
                     StandardFunction.EMPTY);

        // Arity ranges from zero to one, and the optional argument is a single string.
        StandardFunction.register("current-merge-group", CurrentMergeGroup.class, 0, 1,
                                  AnyItemType.getInstance(), 0xe000, 0x0040, 0x0200)
                .arg(0, BuiltInAtomicType.STRING, StaticProperty.ALLOWS_ONE, null);

        // No arguments are declared, which matches CurrentMergeKey.call ignoring its array; the
        // result is typed as atomic values.
        StandardFunction.register("current-merge-key", CurrentMergeKey.class, 0, 0,
                                  BuiltInAtomicType.ANY_ATOMIC, 0xe000, 0x0040, 0x0200);

        // ALLOWS_ZERO_OR_ONE matches CurrentOutputUri.call, which returns the empty sequence when
        // the context has no output URI and one anyURI otherwise.
        StandardFunction.register("current-output-uri", CurrentOutputUri.class, 0, 0,
                                  BuiltInAtomicType.ANY_URI, StaticProperty.ALLOWS_ZERO_OR_ONE, 0x0040, 0x0200);

        // The map at index 1 may be left out, since the minimum arity is one; the result is
        // declared as exactly one string.
        StandardFunction.register("serialize-json", SerializeJsonFn.class, 1, 2, BuiltInAtomicType.STRING, StaticProperty.ALLOWS_ONE, 0x0010, 0)
                .arg(0, AnyItemType.getInstance(), StaticProperty.ALLOWS_ZERO_OR_MORE, null)
                .arg(1, MapType.ANY_MAP_TYPE, StaticProperty.ALLOWS_ONE, null);


        // The two snapshot arities are registered under separate keys with an arity suffix, each
        // with its own class; this zero-argument form uses ContextItemAccessorFunction.
        StandardFunction.register("snapshot#0", ContextItemAccessorFunction.class, 0, 0, AnyItemType.getInstance(), 0xe000, 0x0010,
                                  0x0204);

        // The one-argument form is backed by SnapshotFn, and its result item type is AnyNodeTest
        // rather than any item.
        StandardFunction.register("snapshot#1", SnapshotFn.class, 1, 1, AnyNodeTest.getInstance(), 0xe000, 0x0010, 0)
                .arg(0, AnyItemType.getInstance(), StaticProperty.ALLOWS_ZERO_OR_MORE | 0x2000000,
                     StandardFunction.EMPTY);



        // The string argument may be empty, but the result is declared as exactly one boolean.
        StandardFunction.register("stream-available", StreamAvailable.class, 1, 1, BuiltInAtomicType.BOOLEAN, StaticProperty.ALLOWS_ONE, 0x0040, 0x0200)
                .arg(0, BuiltInAtomicType.STRING, StaticProperty.ALLOWS_ZERO_OR_ONE, null);

        // The map at index 1 is optional: the minimum arity is one, and that argument is given
        // StandardFunction.EMPTY as its fourth value.
        StandardFunction.register("load-xquery-module", LoadXqueryModule.class, 1, 2, MapType.ANY_MAP_TYPE, StaticProperty.ALLOWS_ONE, 0x0100, 0x0200)
                .arg(0, BuiltInAtomicType.STRING, StaticProperty.ALLOWS_ONE, null)
                .arg(1, MapType.ANY_MAP_TYPE, StaticProperty.ALLOWS_ONE, StandardFunction.EMPTY);

        // The seed may be omitted or empty, and the result type comes from
        // RandomNumberGenerator.RETURN_TYPE.
        StandardFunction.register("random-number-generator", RandomNumberGenerator.class, 0, 1,
                                  RandomNumberGenerator.RETURN_TYPE, StaticProperty.ALLOWS_ONE, 0x0100, 0x0200)
                .arg(0, BuiltInAtomicType.ANY_ATOMIC, StaticProperty.ALLOWS_ZERO_OR_ONE, null);

        // sort#3 takes a key function as its third argument
        ft = new SpecificFunctionType(
                new SequenceType[]{SequenceType.SINGLE_ITEM},
                SequenceType.ATOMIC_SEQUENCE);
        // sort#2 does not use the key-function type just built; its second argument is an optional
        // collation string.
        StandardFunction.register("sort#2", SortTwo.class, 2, 2, AnyItemType.getInstance(), 0xe000, 0x0100, 0)
                .arg(0, AnyItemType.getInstance(), 0xe000, null)
                .arg(1, BuiltInAtomicType.STRING, StaticProperty.ALLOWS_ZERO_OR_ONE, null);

        // sort#3 repeats the sort#2 arguments and adds exactly one function at index 2 that maps
        // each item to a sequence of atomic values.
        StandardFunction.register("sort#3", SortThree.class, 3, 3, AnyItemType.getInstance(), 0xe000, 0x0100, 0)
                .arg(0, AnyItemType.getInstance(), 0xe000, null)
                .arg(1, BuiltInAtomicType.STRING, StaticProperty.ALLOWS_ZERO_OR_ONE, null)
                .arg(2, ft, StaticProperty.ALLOWS_ONE, null);

    }

}
