module namespace fmt = "urn:example:format";

declare function fmt:line($name, $price) {
  <line>{string($name)}: {format-number($price, "0.00")}</line>
};
