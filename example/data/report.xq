import module namespace fmt = "urn:example:format" at "lib/format.xqm";

declare variable $title external;

<report title="{$title}">{
  for $item in //item
  return fmt:line($item/@name, $item/@price)
}</report>
